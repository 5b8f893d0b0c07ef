package appmain;

import java.util.Vector;

public class XmlType implements Cloneable {
    public String customTypeName;
    public String schemaName;
    public int kind;
    public String defaultValue;
    public String fixedValue;
    public Vector enumValues;
    public Vector elements;
    public int minOccurs;
    public int maxOccurs;
    public int minLength;
    public int maxLength;
    public int fractionDigits;
    public String pattern;
    public String format;
    public Vector children;
    public Object owner;
    public Object cachedValue;
    public Vector attributes;
    public Object cache;

    public XmlType() {
        this.customTypeName = null;
        this.schemaName = null;
        this.kind = ButtonKind.CUSTOM;
        this.defaultValue = null;
        this.fixedValue = null;
        this.enumValues = null;
        this.elements = null;
        this.minOccurs = 0;
        this.maxOccurs = 0;
        this.minLength = 0;
        this.maxLength = 0;
        this.fractionDigits = 0;
        this.pattern = null;
        this.format = null;
        this.children = null;
        this.owner = null;
        this.cachedValue = null;
        this.attributes = null;
        this.cache = null;
    }

    public final XmlType copyType(final boolean b) throws CloneNotSupportedException {
        final XmlType xmlType = (XmlType)super.clone();
        if (!b) {
            xmlType.cachedValue = null;
        }
        xmlType.cache = null;
        return xmlType;
    }

    public final String getTypeName() {
        final XmlType xmlType = this;
        String s = "";
        // case values are the ButtonKind constants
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
                if (xmlType.customTypeName != null && xmlType.customTypeName.length() > 0) {
                    s = xmlType.customTypeName;
                    break;
                }
                break;
            }
        }
        String s2 = s;
        if (s.length() > 0) {
            if (this.enumValues != null) {
                if (this.enumValues.size() > 0) {
                    s2 = s + " (enum)";
                }
            }
        }
        return s2;
    }
}
