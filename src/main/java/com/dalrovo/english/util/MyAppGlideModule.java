package com.dalrovo.english.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * glide的配置类
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
