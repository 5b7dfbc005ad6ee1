/*
 * Immutable holder built per input field; the cashier argument is not stored.
 */
package com.alipay.android.app;

/**
 * Tag of an input field: the reply key (id), the name shown and checked in messages, and whether
 * the field may be left empty ("notNull" "true" makes it required).
 */
public class FieldTag
{

    public final String id;
    public final String name;
    public final boolean required;

    public FieldTag(Cashier cashier, String id, String name, String notNull)
    {
        this.id = id;
        this.name = name;
        // Only a case-insensitive "true" marks the field required; null or any other value, such
        // as "yes", leaves it optional.
        required = "true".equalsIgnoreCase(notNull);
    }
}
