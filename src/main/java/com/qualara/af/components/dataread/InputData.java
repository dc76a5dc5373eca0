/*
 * Holds the settings that describe one data input: where it lives, where its data model lives,
 * which parser and decompressor to use, a regular expression, and two Properties sets, one for the
 * parser and one for the converter. Values are fixed at construction and read back through
 * package-private getters. Equals and hashCode cover all seven fields, so instances built from
 * equal settings are equal and hash alike.
 */
package com.qualara.af.components.dataread;

import java.util.Properties;

class InputData {
    private String location;
    private String dataModelLocation;
    private String parser;
    private String decompressor;
    private String regExp;
    private Properties parserConfiguration;
    private Properties converterConfiguration;

    InputData(String location, String dataModelLocation, String parser, String decompressor, String regExp,
              Properties parserConfiguration, Properties converterConfiguration ) {
        this.location = location;
        this.dataModelLocation = dataModelLocation;
        this.parser = parser;
        this.decompressor = decompressor;
        this.regExp = regExp;
        // The parser settings are copied with clone, so later changes to the caller's Properties
        // do not reach this object. The copy is shallow, and a null argument throws
        // NullPointerException here.
        this.parserConfiguration = (Properties) parserConfiguration.clone();
        // The converter settings are kept by reference and null is accepted, so later changes the
        // caller makes to them show up here and in equals and hashCode.
        this.converterConfiguration = converterConfiguration;
    }

    String getLocation() {
        return location;
    }

    String getDataModelLocation() {
        return dataModelLocation;
    }

    String getParser() {
        return parser;
    }

    String getDecompressor() { return decompressor; }

    String getRegExp() {
        return regExp;
    }

    /**
     * Returns the stored copy itself, so edits made through it change this object's equality and
     * hash.
     */
    Properties getParserConfiguration() {
        return parserConfiguration;
    }

    Properties getConverterConfiguration() {
        return converterConfiguration;
    }

    @Override
    public int hashCode() {
        // Folds the seven fields in a fixed order with the multiplier 31, a null field adding 0,
        // and int overflow wraps silently. It uses the same fields as equals, so equal objects
        // hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((converterConfiguration == null) ? 0 : converterConfiguration.hashCode());
        result = prime * result + ((dataModelLocation == null) ? 0 : dataModelLocation.hashCode());
        result = prime * result + ((decompressor == null) ? 0 : decompressor.hashCode());
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + ((parser == null) ? 0 : parser.hashCode());
        result = prime * result + ((parserConfiguration == null) ? 0 : parserConfiguration.hashCode());
        result = prime * result + ((regExp == null) ? 0 : regExp.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        // Compares classes exactly rather than using instanceof, so an instance of a subclass
        // never equals a plain InputData.
        if (getClass() != obj.getClass()) { return false; }
        InputData other = (InputData) obj;
        // Each field pair matches when both are null or equals holds, and Properties compare by
        // their entries.
        if (converterConfiguration == null) {
            if (other.converterConfiguration != null) { return false; }
        } else if (!converterConfiguration.equals(other.converterConfiguration)) { return false; }
        if (dataModelLocation == null) {
            if (other.dataModelLocation != null) { return false; }
        } else if (!dataModelLocation.equals(other.dataModelLocation)) { return false; }
        if (decompressor == null) {
            if (other.decompressor != null) { return false; }
        } else if (!decompressor.equals(other.decompressor)) { return false; }
        if (location == null) {
            if (other.location != null) { return false; }
        } else if (!location.equals(other.location)) { return false; }
        if (parser == null) {
            if (other.parser != null) { return false; }
        } else if (!parser.equals(other.parser)) { return false; }
        if (parserConfiguration == null) {
            if (other.parserConfiguration != null) { return false; }
        } else if (!parserConfiguration.equals(other.parserConfiguration)) { return false; }
        if (regExp == null) {
            if (other.regExp != null) { return false; }
        } else if (!regExp.equals(other.regExp)) { return false; }
        return true;
    }

    @Override
    public String toString() {
        // Lists every field except decompressor.
        return "InputData [location=" + location + ", dataModelLocation=" + dataModelLocation + ", parser=" + parser
                + ", regExp=" + regExp + ", parserConfiguration=" + parserConfiguration + ", converterConfiguration="
                + converterConfiguration + "]";
    }
}
