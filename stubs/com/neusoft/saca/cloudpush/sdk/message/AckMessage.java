// Stand-in for the saca cloud push SDK's AckMessage (not served by any registry): the registration answer, naming the access node.
package com.neusoft.saca.cloudpush.sdk.message;

public class AckMessage {
    private String accessNodeURL;

    public AckMessage(String accessNodeURL) {
        this.accessNodeURL = accessNodeURL;
    }

    public String getAccessNodeURL() {
        return accessNodeURL;
    }
}
