// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    void showErrorNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void refresh();

    FormShowParameter getFormShowParameter();
}
