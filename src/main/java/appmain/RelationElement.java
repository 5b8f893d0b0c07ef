/*
 * Six constants whose ordinals run from relEleIni at 0 to relElePiede at 5.
 */
package appmain;

public enum RelationElement {
    relEleIni,
    relEleNotifica,
    relEleDichiara,
    relEleAttesta,
    relEleFirma,
    relElePiede
}
