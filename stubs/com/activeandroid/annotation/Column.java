// Small stand-in for the ActiveAndroid library, written from this app's callers: marks a stored field.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum ForeignKeyAction { NO_ACTION, CASCADE }

    String name();

    /** An index is created on the column. */
    boolean index() default false;

    /** Recorded only: the app deletes its rows table by table and no foreign keys are enforced. */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
