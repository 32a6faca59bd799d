package com.tencent.imsdk.tool.json;

// Stand-in for Tencent iMSDK's JSON key annotation: names the JSON key of a bean's public field.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonProp {
    String name();
}
