/*
 * Receives runtime callbacks registered under the @interfaceCounter name and passes each payload
 * without an @ to RuntimePlayer.onInterfaceCalled.
 */
package org.egret.launcher.egret_android_launcher;

import org.egret.runtime.launcherInterface.INativePlayer;

class InterfaceForwarder
    implements INativePlayer.INativeInterface
{

    final RuntimeHost host;

    InterfaceForwarder(RuntimeHost gameHost)
    {
        host = gameHost;
    }

   @Override
    public void callback(String data)
    {
        // Any payload containing @ stops here and never reaches RuntimePlayer.
        if(data.contains("@"))
        {
            return;
        } else
        {
            RuntimePlayer.onInterfaceCalled(data);
            return;
        }
    }
}
