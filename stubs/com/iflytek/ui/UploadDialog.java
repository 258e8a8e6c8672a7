// Stand-in for the iFlytek speech SDK: grammar upload dialog (only declared by the app, never used).
package com.iflytek.ui;

public class UploadDialog {
}
