/*
 * Base for transport items, holding a raw custom metadata DOM document, its schema document, a
 * type map and a schema namespace; subclasses read the first three through protected getters,
 * while every setter is public.
 */
package com.telmerex.transport.transportpackage;

import java.util.HashMap;

import org.w3c.dom.Document;

public abstract class Item extends MetaKey {
        private Document rawCustomMeta;
        private Document schema = null;
        private HashMap typeMap = null;
        private String schemaNamespace;

        public Item() {
        }

        protected Document getRawCustomMeta() {
            return rawCustomMeta;
        }

        protected Document getSchema() {
            return schema;
        }

        protected HashMap getTypeMap() {
            return typeMap;
        }

        /**
         * Lets subclasses such as GenericTransportItem start with their raw data; the no-argument
         * constructor leaves it null.
         */
        protected Item(Document rawCustomMeta) {
            this.rawCustomMeta = rawCustomMeta;
        }

        public void setSchema(Document schema) {
            this.schema = schema;
        }

        public void setTypeMap(HashMap typeMap) {
            this.typeMap = typeMap;
        }

        public String getSchemaNamespace() {
            return schemaNamespace;
        }

        public void setSchemaNamespace(String schemaNamespace) {
            this.schemaNamespace = schemaNamespace;
        }

        public void setRawCustomMeta(Document rawCustomMeta) {
            this.rawCustomMeta = rawCustomMeta;
        }
    }
