/*
 * App library loader whose init hook deliberately does nothing.
 */
package com.zalbefen.ba.lib_loader;

import com.lorrazo.ba.lib_loader.AppLibLoader;

public class WsoaAppLibLoader extends AppLibLoader {

    @Override
    public void onAppInit() {
    }
}
