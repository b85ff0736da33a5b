/*
 * Loader whose onAppInit override is empty, so every hook keeps its base no-op behaviour.
 */
package com.lorrazo.ba.lib_loader;

public class NettedAppCommonLibLoader extends AppLibLoader {
    @Override
    public void onAppInit() {
    }

}
