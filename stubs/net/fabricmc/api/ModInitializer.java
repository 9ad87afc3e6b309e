// Host stand-in (Fabric Loader): the common entrypoint type of fabric.mod.json's "main".
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
