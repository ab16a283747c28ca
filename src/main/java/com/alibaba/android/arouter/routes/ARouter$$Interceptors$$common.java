/*
 * Adds LoginInterceptor to the interceptor map under key 1, the priority that orders interceptors,
 * so another interceptor given key 1 would collide with it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.seldetec.common.interceptor.LoginInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$common implements IInterceptorGroup {

    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptorMap) {
        interceptorMap.put(1, LoginInterceptor.class);
    }
}
