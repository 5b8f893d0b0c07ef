package appmain;

// Lookup tables that map constants to the case labels of switch statements.
final class SwitchMapHolder {
  static final int[] buttonKindSwitchMap = new int[ButtonKind.ENVELOPE_INDEX];
  static final int[] nodeTypeSwitchMap;
  static final int[] attachmentTypeSwitchMap;

  static {
    try {
      int kind = ButtonKind.CURRENCY;
      buttonKindSwitchMap[8] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.FLOAT;
      buttonKindSwitchMap[9] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.DOUBLE;
      buttonKindSwitchMap[10] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.DECIMAL;
      buttonKindSwitchMap[11] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.BOOLEAN;
      buttonKindSwitchMap[5] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.DATE;
      buttonKindSwitchMap[6] = 6;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.DATE_TIME;
      buttonKindSwitchMap[13] = 7;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.TIME;
      buttonKindSwitchMap[14] = 8;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.INTEGER;
      buttonKindSwitchMap[2] = 9;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.STRING;
      buttonKindSwitchMap[3] = 10;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.NORMALIZED_STRING;
      buttonKindSwitchMap[4] = 11;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.ANY;
      buttonKindSwitchMap[1] = 12;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.NMTOKEN;
      buttonKindSwitchMap[7] = 13;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.YEAR;
      buttonKindSwitchMap[12] = 14;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.ATTACHMENT_REF;
      buttonKindSwitchMap[16] = 15;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.NESTED_ATTACHMENT_REF;
      buttonKindSwitchMap[17] = 16;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.ENVELOPE_INDEX;
      buttonKindSwitchMap[18] = 17;
    } catch (NoSuchFieldError ignored) {}
    nodeTypeSwitchMap = new int[NodeKind.TEXT];
    try {
      int type = NodeKind.CHOICE;
      nodeTypeSwitchMap[2] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeKind.SEQUENCE;
      nodeTypeSwitchMap[3] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeKind.ALL;
      nodeTypeSwitchMap[1] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeKind.ELEMENT;
      nodeTypeSwitchMap[0] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeKind.TEXT;
      nodeTypeSwitchMap[4] = 5;
    } catch (NoSuchFieldError ignored) {}
    attachmentTypeSwitchMap = new int[ActType.values().length];
    try {
      attachmentTypeSwitchMap[ActType.taNotificaAccettazione.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      attachmentTypeSwitchMap[ActType.taNotificaConsegna.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      attachmentTypeSwitchMap[ActType.taAttestazioneConformita.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      attachmentTypeSwitchMap[ActType.taAttestConfByUser.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      attachmentTypeSwitchMap[ActType.taAttestConfAuto.ordinal()] = 5;
    } catch (NoSuchFieldError ignored) {}
  }
}
