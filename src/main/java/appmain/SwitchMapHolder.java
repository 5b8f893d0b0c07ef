package appmain;

// Lookup tables that map constants to the case labels of switch statements.
final class SwitchMapHolder {
  static final int[] buttonKindSwitchMap = new int[ButtonKind.values().length];
  static final int[] nodeTypeSwitchMap;
  static final int[] attachmentTypeSwitchMap;

  static {
    try {
      int kind = ButtonKind.NINTH;
      buttonKindSwitchMap[8] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.TENTH;
      buttonKindSwitchMap[9] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.ELEVENTH;
      buttonKindSwitchMap[10] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.TWELFTH;
      buttonKindSwitchMap[11] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.SIXTH;
      buttonKindSwitchMap[5] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.SEVENTH;
      buttonKindSwitchMap[6] = 6;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.FOURTEENTH;
      buttonKindSwitchMap[13] = 7;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.FIFTEENTH;
      buttonKindSwitchMap[14] = 8;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.THIRD;
      buttonKindSwitchMap[2] = 9;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.FOURTH;
      buttonKindSwitchMap[3] = 10;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.FIFTH;
      buttonKindSwitchMap[4] = 11;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.SECOND;
      buttonKindSwitchMap[1] = 12;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.EIGHTH;
      buttonKindSwitchMap[7] = 13;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.THIRTEENTH;
      buttonKindSwitchMap[12] = 14;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.SEVENTEENTH;
      buttonKindSwitchMap[16] = 15;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.EIGHTEENTH;
      buttonKindSwitchMap[17] = 16;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = ButtonKind.NINETEENTH;
      buttonKindSwitchMap[18] = 17;
    } catch (NoSuchFieldError ignored) {}
    nodeTypeSwitchMap = new int[NodeType.values().length];
    try {
      int type = NodeType.THIRD;
      nodeTypeSwitchMap[2] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeType.FOURTH;
      nodeTypeSwitchMap[3] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeType.SECOND;
      nodeTypeSwitchMap[1] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeType.FIRST;
      nodeTypeSwitchMap[0] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      int type = NodeType.FIFTH;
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
