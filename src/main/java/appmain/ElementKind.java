package appmain;

public enum ElementKind {
    eleIni,
    eleDeposito,
    eleFirma
}
