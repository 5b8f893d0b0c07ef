/*
 * Public, mutable description of an XML schema type: its kind and limits, enumeration values,
 * nested children and attributes, a current value, and linked owner and component objects.
 * copyType produces shallow copies, and typeLabel turns the kind into a short display name.
 */
package appmain;

import java.util.Vector;

public class XmlType implements Cloneable {
    public String xmlTypeName;
    public String baseTypeNamespace;
    public int kind;
    public String defaultValue;
    public String fixedValue;
    public Vector codes;
    public Vector labels;
    public int minDecimals;
    public int maxDecimals;
    public int minLength;
    public int maxLength;
    public int decimalDigits;
    public String pattern;
    public String format;
    public Vector children;
    public Object owner;
    public Object value;
    public Vector attributes;
    public Object component;
    // nomi dei vincoli di identità (key/keyref/unique) che riguardano il campo
    public Vector constraintNames;
    // testo di aiuto (annotazione dello schema)
    public String annotation;
    public Vector patterns;
    // limiti delle date (minInclusive/maxInclusive)
    public String minDate;
    public String maxDate;

    /**
     * constraintNames, annotation, patterns, minDate and maxDate are not assigned here and keep
     * Java's default of null.
     */
    public XmlType() {
        this.xmlTypeName = null;
        this.baseTypeNamespace = null;
        this.kind = DataKind.NONE;
        this.defaultValue = null;
        this.fixedValue = null;
        this.codes = null;
        this.labels = null;
        this.minDecimals = 0;
        this.maxDecimals = 0;
        this.minLength = 0;
        this.maxLength = 0;
        this.decimalDigits = 0;
        this.pattern = null;
        this.format = null;
        this.children = null;
        this.owner = null;
        this.value = null;
        this.attributes = null;
        this.component = null;
    }

    /**
     * Object.clone makes a shallow copy, so the Vectors and owner are shared with the original.
     * value is kept only when b is true, and component is always cleared in the copy.
     */
    public final XmlType copyType(final boolean b) throws CloneNotSupportedException {
        final XmlType xmlType = (XmlType)super.clone();
        if (!b) {
            xmlType.value = null;
        }
        xmlType.component = null;
        return xmlType;
    }

    /**
     * Maps kinds 2 through 16 to fixed names; any other kind uses xmlTypeName when it is
     * non-empty, and otherwise gives "". A non-empty label gains " (enum)" when codes has entries,
     * so kind 4 with two codes gives "string (enum)", while an empty label stays "".
     */
    public final String typeLabel() {
        final XmlType xmlType = this;
        String s = "";
        // case values are the DataKind constants
        switch (xmlType.kind) {
            case 2: {
                s = "any";
                break;
            }
            case 3: {
                s = "int";
                break;
            }
            case 4: {
                s = "string";
                break;
            }
            case 5: {
                s = "normString";
                break;
            }
            case 6: {
                s = "bool";
                break;
            }
            case 7: {
                s = "date";
                break;
            }
            case 8: {
                s = "NMToken";
                break;
            }
            case 9: {
                s = "currency";
                break;
            }
            case 10: {
                s = "float";
                break;
            }
            case 11: {
                s = "double";
                break;
            }
            case 12: {
                s = "decimal";
                break;
            }
            case 13: {
                s = "year";
                break;
            }
            case 14: {
                s = "datetime";
                break;
            }
            case 15: {
                s = "time";
                break;
            }
            case 16: {
                s = "base64Binary";
                break;
            }
            default: {
                if (xmlType.xmlTypeName != null && xmlType.xmlTypeName.length() > 0) {
                    s = xmlType.xmlTypeName;
                    break;
                }
                break;
            }
        }
        String s2 = s;
        if (s.length() > 0) {
            if (this.codes != null) {
                if (this.codes.size() > 0) {
                    s2 = s + " (enum)";
                }
            }
        }
        return s2;
    }
}
