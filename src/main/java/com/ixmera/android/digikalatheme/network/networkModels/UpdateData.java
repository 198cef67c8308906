/*
 * Update check reply giving the latest version code, whether updating is forced, and the update
 * link.
 */
package com.ixmera.android.digikalatheme.network.networkModels;

public class UpdateData {

    public ApplicationData application;

    public static class ApplicationData {

        public int last_version_code;
        public boolean force_update;
        public String update_link;
    }
}
