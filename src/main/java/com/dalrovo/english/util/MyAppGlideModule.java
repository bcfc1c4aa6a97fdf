package com.dalrovo.english.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * glide的配置类
 */
public class MyAppGlideModule extends AppGlideModule {
}
