/*
 * Wraps a single phone number string that Gson maps to "cellphone", with a constructor, a getter
 * and a setter and no further logic.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

public class CellPhoneModel {
    @SerializedName("cellphone")
    private String mCellPhone;

    public CellPhoneModel(String cellPhone) {
        mCellPhone = cellPhone;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public void setCellPhone(String cellPhone) {
        mCellPhone = cellPhone;
    }
}
