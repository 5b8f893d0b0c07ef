/*
 * Three strings, empty by default; copyFrom overwrites all three and throws NullPointerException
 * on a null argument.
 */
package appmain;

public final class TextTriple {

    public String first = "";
    public String second = "";
    public String third = "";

    public final void copyFrom(TextTriple other) {
        this.first = other.first;
        this.second = other.second;
        this.third = other.third;
    }
}
