package appmain;

// modalità di avvio: autonoma, cartella di lavoro di un programma esterno, file busta esistente
public enum TabModes
{
   MODE_A, MODE_B, MODE_C;
}
