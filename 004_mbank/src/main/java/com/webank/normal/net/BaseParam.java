package com.webank.normal.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A request's parameters. toJson() is the JSON body; fields marked {@link NotParse} are left out of
 * it, though they still travel in a multipart body.
 */
public abstract class BaseParam {

    /**
     * Kept at run time so it can be read by reflection; only fields can carry it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface NotParse {
    }

    public abstract String toJson();
}
