/*
 * Checks that each named class can be loaded with Class.forName, and uses the caller's class and
 * method from a stack trace element only to build log text. A success is remembered in verified,
 * so later calls with caching on return true without loading anything. A failure is not
 * remembered, so the next call checks again. superContext is stored by init but not read here.
 */
package com.belvilio.sdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.ui2.Logger;

/**
 * 类描述：类运行检测器（检测所需的类是否存在，检测通过后可缓存结果）
 */
public class ClassRunChecker {

    public Context superContext; // 基础上下文
    private boolean cacheEnabled = true; // 是否开启缓存验证
    /**
     * Set only after every path has loaded, and never reset, so with caching on one success covers
     * all later calls, whatever paths they pass.
     */
    private boolean verified = false; // 成功标记，开启缓存验证时之后不再做验证

    // 初始化
    public void init (Context superContext) {
        this.superContext = superContext;
    }

    // 初始化
    public void init (Context superContext, boolean cacheEnabled) {
        this.superContext = superContext;
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isClassRun(StackTraceElement stackTraceElement, String... paths) {

        // 获取类的名称
        String fullClassName = stackTraceElement.getClassName();
        // Keeps the simple name, so "a.b.Foo" becomes "Foo"; a name with no dot stays whole
        // because lastIndexOf returns -1 and substring starts at 0.
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        // 获取方法的名称
        String methodName = stackTraceElement.getMethodName();

        // 是否开启缓存验证
        if (verified && cacheEnabled) {
            Logger.info(className, className + ".getInstance()." + methodName + "() Run Success!");
            return verified;
        }

        // Null or empty entries are skipped, so an empty array, or one holding only empty paths,
        // counts as success and sets verified.
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    Class.forName(path);
                    Logger.debug(className, "Class.forName -> " + path + " is run");
                } catch (ClassNotFoundException e) {
                    Logger.fail(className, "isPresent() -> Class.forName(" + path + ") is ClassNotFoundException");
                    Logger.fail(className, "isClassRun -> " + className + ".getInstance()." + methodName + "()");
                    return false;
                }
            }
        }

        Logger.info(className, className + ".getInstance()." + methodName + "() Run Success!");
        verified = true;
        return verified;
    }
}
