/*
 * Three constants whose ordinals follow declaration order, from eleIni at 0 to eleFirma at 2.
 */
package appmain;

public enum NoteSection {
    eleIni,
    eleDeposito,
    eleFirma
}
