/*
 * Reuses the barcode scanner's capture screen unchanged, under this app's own activity class.
 */
package com.valrorel.gfm_v3;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureAct extends CaptureActivity {

}
