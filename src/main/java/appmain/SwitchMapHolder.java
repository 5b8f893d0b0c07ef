/*
 * Three int arrays, built once when the class initialises, translate DataKind values, NodeKind
 * values and ActType ordinals into case numbers starting at 1. Each entry is set in its own try
 * block, so a NoSuchFieldError while resolving one constant skips only that entry. A skipped slot
 * stays 0, a value that no case number uses.
 */
package appmain;

// Lookup tables that map constants to the case labels of switch statements.
final class SwitchMapHolder {
  /**
   * The indexes written here are fixed numbers and case numbers do not follow slot order: for
   * example, slot 8 holds case 1 and slot 5 holds case 5.
   */
  static final int[] dataKindSwitchMap = new int[DataKind.ENVELOPE_INDEX];
  static final int[] nodeTypeSwitchMap;
  static final int[] attachmentTypeSwitchMap;

  static {
    try {
      // The constant is read first, so if it is missing, NoSuchFieldError is raised before the
      // slot is written and the slot keeps its 0.
      int kind = DataKind.CURRENCY;
      dataKindSwitchMap[8] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.FLOAT;
      dataKindSwitchMap[9] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.DOUBLE;
      dataKindSwitchMap[10] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.DECIMAL;
      dataKindSwitchMap[11] = 4;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.BOOLEAN;
      dataKindSwitchMap[5] = 5;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.DATE;
      dataKindSwitchMap[6] = 6;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.DATE_TIME;
      dataKindSwitchMap[13] = 7;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.TIME;
      dataKindSwitchMap[14] = 8;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.INTEGER;
      dataKindSwitchMap[2] = 9;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.STRING;
      dataKindSwitchMap[3] = 10;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.NORMALIZED_STRING;
      dataKindSwitchMap[4] = 11;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.ANY;
      dataKindSwitchMap[1] = 12;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.NMTOKEN;
      dataKindSwitchMap[7] = 13;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.YEAR;
      dataKindSwitchMap[12] = 14;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.ATTACHMENT_REF;
      dataKindSwitchMap[16] = 15;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.NESTED_ATTACHMENT_REF;
      dataKindSwitchMap[17] = 16;
    } catch (NoSuchFieldError ignored) {}
    try {
      int kind = DataKind.ENVELOPE_INDEX;
      dataKindSwitchMap[18] = 17;
    } catch (NoSuchFieldError ignored) {}
    // The array is sized by the value of NodeKind.TEXT. Slots 0 to 4 receive cases 4, 3, 1, 2 and
    // 5 respectively, with slot 0 holding the case for ELEMENT.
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
    // The array is sized by the number of ActType constants and indexed by ordinal, so every
    // constant has a slot whatever its declaration order. The five constants listed get cases 1 to
    // 5, and any other constant stays 0.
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
