// Host stand-in (Fabric Loader): the client entrypoint type of fabric.mod.json's "client".
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
