/*
 * Displays one stored measurement record, held as a '#'-separated string, on a single page of a
 * paged view. The constructor puts the page position and the record into the fragment arguments.
 * onCreateView reads them back into the pageNumber and dataStr fields, inflates the layout and
 * calls dataShow. dataShow binds every TextView, splits the record and fills the fields common to
 * all records. It then uses the mode field at index 13 to show one of three view groups and hide
 * the other two, and fills only the shown group from its own record indices.
 */
package com.valrorel.gfm_v3;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PageFragment extends Fragment {

        /**
         * Zero-based position read from the arguments; the page label shows it plus one.
         */
        int pageNumber;
        /**
         * Raw record string read from the arguments. dataShow reads indices 0, 1, 4 to 13, 16 to
         * 19 and 21 to 23 for every record, 24 to 30 for EPA records, and 29 and 31 to 36 for AOS
         * records. Indices 2, 3, 14, 15 and 20 are never read here.
         */
        String dataStr;
        /**
         * The measurement views come in label, value and units triples, so a whole row can be
         * shown or hidden together. Each triple is filled or hidden according to the record's
         * mode.
         */
        TextView tvNumberViewingData2;
        TextView tvSpeedOfFlow1IzmLabelViewingData;
        TextView tvSpeedOfFlow1IzmViewingData;
        TextView tvSpeedOfFlow1IzmUnitsViewingData;
        TextView tvRecalculatedConcentrationCH4_0BDouble1IzmLabelViewingData;
        TextView tvRecalculatedConcentrationCH4_0BDouble1IzmViewingData;
        TextView tvRecalculatedConcentrationCH4_0BDouble1IzmUnitsViewingData;
        TextView tvLeak1LabelViewingData;
        TextView tvLeak1ViewingData;
        TextView tvLeak1UnitsViewingData;
        TextView tvLeak1LabelViewingDataStandard;
        TextView tvLeak1ViewingDataStandard;
        TextView tvLeak1UnitsViewingDataStandard;
        TextView tvAverageValueBackLabelViewingData;
        TextView tvAverageValueBackViewingData;
        TextView tvAverageValueBackUnitsViewingData;
        TextView tvAverageValueFirstMinuteLeakLabelViewingData;
        TextView tvAverageValueFirstMinuteLeakViewingData;
        TextView tvAverageValueFirstMinuteLeakUnitsViewingData;
        TextView tvAverageValueSecondMinuteLeakLabelViewingData;
        TextView tvAverageValueSecondMinuteLeakViewingData;
        TextView tvAverageValueSecondMinuteLeakUnitsViewingData;
        TextView tvAverageValueThirdMinuteLeakLabelViewingData;
        TextView tvAverageValueThirdMinuteLeakViewingData;
        TextView tvAverageValueThirdMinuteLeakUnitsViewingData;
        TextView tvAverageValueThreeMinutesLeakLabelViewingData;
        TextView tvAverageValueThreeMinutesLeakViewingData;
        TextView tvAverageValueThreeMinutesLeakUnitsViewingData;
        TextView tvPercentageLabelViewingData;
        TextView tvPercentageViewingData;
        TextView tvPercentageUnitsViewingData;
        TextView tvAverageFlowRateLabelViewingData;
        TextView tvAverageFlowRateViewingData;
        TextView tvAverageFlowRateUnitsViewingData;
        TextView tvLeakMinLabelViewingData;
        TextView tvLeakMinViewingData;
        TextView tvLeakMinUnitsViewingData;
        TextView tvLeakMaxLabelViewingData;
        TextView tvLeakMaxViewingData;
        TextView tvLeakMaxUnitsViewingData;
        TextView tvLeakAverageLabelViewingData;
        TextView tvLeakAverageViewingData;
        TextView tvLeakAverageUnitsViewingData;
        TextView tvLeakMinStandardLabelViewingData;
        TextView tvLeakMinStandardViewingData;
        TextView tvLeakMinStandardUnitsViewingData;
        TextView tvLeakMaxStandardLabelViewingData;
        TextView tvLeakMaxStandardViewingData;
        TextView tvLeakMaxStandardUnitsViewingData;
        TextView tvLeakAverageStandardLabelViewingData;
        TextView tvLeakAverageStandardViewingData;
        TextView tvLeakAverageStandardUnitsViewingData;

        /**
         * Date and time come from the first two record fields and are filled for every mode.
         */
        TextView tvDateViewingData;
        TextView tvTimeViewingData;

        /**
         * These views are filled from the record whatever its mode, and no visibility change is
         * ever applied to them.
         */
        TextView tvLatitudeViewingData;
        TextView tvLongitudeViewingData;
        TextView tvAssetLocationViewingData;
        TextView tvOperatorNameViewingData;
        TextView tvBatteryViewingData;
        TextView tvTemperatureCelsiusViewingData;
        TextView tvTemperatureFahrenheitViewingData;
        TextView tvPressureMmHgViewingData;
        TextView tvPressurePaViewingData;
        TextView tvMeasurementModeViewingData;
        TextView tvBarcodeViewingData;
        TextView tvCommentViewingData2;

        /**
         * Used by the framework when it recreates the page; the record comes back from the
         * arguments.
         */
        public PageFragment() {
        }

        /**
         * pageNumber is the zero-based position of this page. dataStr is one '#'-separated record,
         * and it is parsed every time the view is created. Both are kept in the arguments, which
         * onCreateView reads.
         */
        public PageFragment(int numberPage, String dataStr) {
            // The same keys are read in onCreateView. Keeping the values in the arguments Bundle,
            // not only in fields, is what lets a page the framework recreates through the
            // no-argument constructor still find its record.
            Bundle arguments = new Bundle();
            arguments.putInt("pageNumber", numberPage);
            arguments.putString("dataStr", dataStr);
            setArguments(arguments);
        }

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Debug log entry each time a page's view is built, tagged "FRAGMENT".
            Log.d("FRAGMENT","onCreateView");

            // attachToRoot is false because the fragment's returned view is attached to the
            // container by the framework, not by this call.
            View view = inflater.inflate (R.layout.fragment_page, container, false);
            // requireArguments throws IllegalStateException if no arguments were ever set.
            // getString gives null for a missing key, so dataStr must be present, because dataShow
            // splits it without a check.
            pageNumber = requireArguments().getInt("pageNumber");
            dataStr = requireArguments().getString("dataStr");

            // Must run after both fields are set, since dataShow reads pageNumber and dataStr
            // rather than taking them as parameters. Its return value is the same view and is not
            // used here.
            dataShow(view);
            return view;
        }

        /**
         * Binds all fields to views inside the given view, writes the record into them, applies
         * the mode-dependent visibility and returns the same view. Because the layout is newly
         * inflated on each onCreateView, visibility and colours set by an earlier call do not
         * carry over.
         */
        public View dataShow(View view)
        {
            // Each id must exist in fragment_page, otherwise findViewById gives null and the first
            // setText or setVisibility on that field throws. All lookups come before the record is
            // parsed.
            tvNumberViewingData2 = view.findViewById(R.id.textViewNumberViewingData2);
            tvDateViewingData = view.findViewById(R.id.textViewDateViewingData);
            tvTimeViewingData = view.findViewById(R.id.textViewTimeViewingData);
            tvCommentViewingData2 = view.findViewById(R.id.textViewCommentViewingData2);
            tvMeasurementModeViewingData = view.findViewById(R.id.textViewMeasurementModeViewingData);
            tvLatitudeViewingData = view.findViewById(R.id.textViewLatitudeViewingData);
            tvLongitudeViewingData = view.findViewById(R.id.textViewLongitudeViewingData);
            tvBatteryViewingData = view.findViewById(R.id.textViewBatteryViewingData);
            tvTemperatureCelsiusViewingData = view.findViewById(R.id.textViewTemperatureCelsiusViewingData);
            tvTemperatureFahrenheitViewingData = view.findViewById(R.id.textViewTemperatureFahrenheitViewingData);
            tvPressureMmHgViewingData = view.findViewById(R.id.textViewPressureMmHgViewingData);
            tvPressurePaViewingData = view.findViewById(R.id.textViewPressurePaViewingData);
            tvAssetLocationViewingData = view.findViewById(R.id.textViewAssetLocationViewingData);
            tvOperatorNameViewingData = view.findViewById(R.id.textViewOperatorNameViewingData);
            tvBarcodeViewingData = view.findViewById(R.id.textViewBarcodeViewingData);
            // The next twelve lookups bind the four triples that are shown only in MOS mode.
            tvLeak1LabelViewingData = view.findViewById(R.id.textViewLeak1LabelViewingData);
            tvLeak1ViewingData = view.findViewById(R.id.textViewLeak1ViewingData);
            tvLeak1UnitsViewingData = view.findViewById(R.id.textViewLeak1UnitsViewingData);
            tvLeak1LabelViewingDataStandard = view.findViewById(R.id.textViewLeak1LabelViewingDataStandard);
            tvLeak1ViewingDataStandard = view.findViewById(R.id.textViewLeak1ViewingDataStandard);
            tvLeak1UnitsViewingDataStandard = view.findViewById(R.id.textViewLeak1UnitsViewingDataStandard);
            tvSpeedOfFlow1IzmLabelViewingData = view.findViewById(R.id.textViewSpeedOfFlow1IzmLabelViewingData);
            tvSpeedOfFlow1IzmViewingData = view.findViewById(R.id.textViewSpeedOfFlow1IzmViewingData);
            tvSpeedOfFlow1IzmUnitsViewingData = view.findViewById(R.id.textViewSpeedOfFlow1IzmUnitsViewingData);
            tvRecalculatedConcentrationCH4_0BDouble1IzmLabelViewingData = view.findViewById(R.id.textViewRecalculatedConcentrationCH4_0BDouble1IzmLabelViewingData);
            tvRecalculatedConcentrationCH4_0BDouble1IzmViewingData = view.findViewById(R.id.textViewRecalculatedConcentrationCH4_0BDouble1IzmViewingData);
            tvRecalculatedConcentrationCH4_0BDouble1IzmUnitsViewingData = view.findViewById(R.id.textViewRecalculatedConcentrationCH4_0BDouble1IzmUnitsViewingData);
            // From here to the end of the lookups, the views bound belong to the EPA and AOS
            // groups.
            tvAverageValueBackLabelViewingData = view.findViewById(R.id.textViewAverageValueBackLabelViewingData);
            tvAverageValueFirstMinuteLeakLabelViewingData = view.findViewById(R.id.textViewAverageValueFirstMinuteLeakLabelViewingData);
            tvAverageValueSecondMinuteLeakLabelViewingData = view.findViewById(R.id.textViewAverageValueSecondMinuteLeakLabelViewingData);
            tvAverageValueThirdMinuteLeakLabelViewingData = view.findViewById(R.id.textViewAverageValueThirdMinuteLeakLabelViewingData);

            tvPercentageLabelViewingData = view.findViewById(R.id.textViewPercentageLabelViewingData);
            tvAverageValueThreeMinutesLeakLabelViewingData = view.findViewById(R.id.textViewAverageValueThreeMinutesLeakLabelViewingData);
            tvAverageFlowRateLabelViewingData = view.findViewById(R.id.textViewAverageFlowRateLabelViewingData);
            tvAverageValueBackViewingData = view.findViewById(R.id.textViewAverageValueBackViewingData);
            tvAverageValueFirstMinuteLeakViewingData = view.findViewById(R.id.textViewAverageValueFirstMinuteLeakViewingData);
            tvAverageValueSecondMinuteLeakViewingData = view.findViewById(R.id.textViewAverageValueSecondMinuteLeakViewingData);
            tvAverageValueThirdMinuteLeakViewingData = view.findViewById(R.id.textViewAverageValueThirdMinuteLeakViewingData);
            tvPercentageViewingData = view.findViewById(R.id.textViewPercentageViewingData);
            tvAverageValueThreeMinutesLeakViewingData = view.findViewById(R.id.textViewAverageValueThreeMinutesLeakViewingData);
            tvAverageFlowRateViewingData = view.findViewById(R.id.textViewAverageFlowRateViewingData);
            tvAverageValueBackUnitsViewingData = view.findViewById(R.id.textViewAverageValueBackUnitsViewingData);
            tvAverageValueFirstMinuteLeakUnitsViewingData = view.findViewById(R.id.textViewAverageValueFirstMinuteLeakUnitsViewingData);
            tvAverageValueSecondMinuteLeakUnitsViewingData= view.findViewById(R.id.textViewAverageValueSecondMinuteLeakUnitsViewingData);
            tvAverageValueThirdMinuteLeakUnitsViewingData  = view.findViewById(R.id.textViewAverageValueThirdMinuteLeakUnitsViewingData);
            tvPercentageUnitsViewingData  = view.findViewById(R.id.textViewPercentageUnitsViewingData);
            tvAverageValueThreeMinutesLeakUnitsViewingData  = view.findViewById(R.id.textViewAverageValueThreeMinutesLeakUnitsViewingData);
            tvAverageFlowRateUnitsViewingData  = view.findViewById(R.id.textViewAverageFlowRateUnitsViewingData);
            tvLeakMinLabelViewingData  = view.findViewById(R.id.textViewLeakMinLabelViewingData);
            tvLeakMinViewingData  = view.findViewById(R.id.textViewLeakMinViewingData);
            tvLeakMinUnitsViewingData  = view.findViewById(R.id.textViewLeakMinUnitsViewingData);
            tvLeakMaxLabelViewingData  = view.findViewById(R.id.textViewLeakMaxLabelViewingData);
            tvLeakMaxViewingData  = view.findViewById(R.id.textViewLeakMaxViewingData);
            tvLeakMaxUnitsViewingData  = view.findViewById(R.id.textViewLeakMaxUnitsViewingData);
            tvLeakAverageLabelViewingData  = view.findViewById(R.id.textViewLeakAverageLabelViewingData);
            tvLeakAverageViewingData  = view.findViewById(R.id.textViewLeakAverageViewingData);
            tvLeakAverageUnitsViewingData  = view.findViewById(R.id.textViewLeakAverageUnitsViewingData);
            tvLeakMinStandardLabelViewingData = view.findViewById(R.id.textViewLeakMinStandardLabelViewingData);
            tvLeakMinStandardViewingData = view.findViewById(R.id.textViewLeakMinStandardViewingData);
            tvLeakMinStandardUnitsViewingData = view.findViewById(R.id.textViewLeakMinStandardUnitsViewingData);
            tvLeakMaxStandardLabelViewingData  = view.findViewById(R.id.textViewLeakMaxStandardLabelViewingData);
            tvLeakMaxStandardViewingData = view.findViewById(R.id.textViewLeakMaxStandardViewingData);
            tvLeakMaxStandardUnitsViewingData = view.findViewById(R.id.textViewLeakMaxStandardUnitsViewingData);
            tvLeakAverageStandardLabelViewingData = view.findViewById(R.id.textViewLeakAverageStandardLabelViewingData);
            tvLeakAverageStandardViewingData = view.findViewById(R.id.textViewLeakAverageStandardViewingData);
            tvLeakAverageStandardUnitsViewingData = view.findViewById(R.id.textViewLeakAverageStandardUnitsViewingData);

            // String.split drops trailing empty strings, so "a#b##" yields only ["a","b"]. A
            // record whose last fields are empty therefore gives a shorter array, and an
            // out-of-range index throws ArrayIndexOutOfBoundsException. The common part needs at
            // least 24 elements, EPA needs 31 and AOS needs 37.
            String parcedStrings[] = dataStr.split("#");

            // One-based page label: pageNumber 0 displays "1".
            tvNumberViewingData2.setText(String.valueOf(pageNumber + 1));
            tvDateViewingData.setText(parcedStrings[0]);
            tvTimeViewingData.setText(parcedStrings[1]);
            tvLatitudeViewingData.setText(parcedStrings[4]);
            tvLongitudeViewingData.setText(parcedStrings[5]);
            tvAssetLocationViewingData.setText(parcedStrings[6]);
            tvOperatorNameViewingData.setText(parcedStrings[7]);
            tvBatteryViewingData.setText(parcedStrings[8]);
            tvTemperatureCelsiusViewingData.setText(parcedStrings[9]);
            tvTemperatureFahrenheitViewingData.setText(parcedStrings[10]);
            tvPressureMmHgViewingData.setText(parcedStrings[11]);
            tvPressurePaViewingData.setText(parcedStrings[12]);
            // Index 13 is shown as text here and is also the field that selects the view group
            // further down.
            tvMeasurementModeViewingData.setText(parcedStrings[13]);
            tvBarcodeViewingData.setText(parcedStrings[16]);
            // Line breaks in the stored comment are encoded as '{'
            String commentStr = parcedStrings[17].replace( "{", "\n" );
            tvCommentViewingData2.setText(commentStr);
            // Index 18 is a unit string reused by several rows. The branches below overwrite some
            // of these unit texts depending on mode.
            tvSpeedOfFlow1IzmUnitsViewingData.setText(parcedStrings[18]);
            tvLeak1UnitsViewingData.setText(parcedStrings[18]);
            tvLeak1UnitsViewingDataStandard.setText((parcedStrings[18]));
            // Flow speed, concentration and the two leak values come from indices 19, 21, 22 and
            // 23. They are written for every record, but only the MOS branch makes these views
            // visible.
            tvSpeedOfFlow1IzmViewingData.setText(parcedStrings[19]);
            tvRecalculatedConcentrationCH4_0BDouble1IzmViewingData.setText(parcedStrings[21]);
            tvLeak1ViewingData.setText(parcedStrings[22]);
            tvLeak1ViewingDataStandard.setText((parcedStrings[23]));

            // Twelve views in four triples, visible only for MOS records.
            TextView[] curveModeData = {tvSpeedOfFlow1IzmLabelViewingData, tvSpeedOfFlow1IzmViewingData, tvSpeedOfFlow1IzmUnitsViewingData,
                    tvRecalculatedConcentrationCH4_0BDouble1IzmLabelViewingData, tvRecalculatedConcentrationCH4_0BDouble1IzmViewingData,
                    tvRecalculatedConcentrationCH4_0BDouble1IzmUnitsViewingData, tvLeak1LabelViewingData, tvLeak1ViewingData, tvLeak1UnitsViewingData,
                    tvLeak1LabelViewingDataStandard, tvLeak1ViewingDataStandard, tvLeak1UnitsViewingDataStandard};

            // Seven triples (21 views) visible only for EPA records. The trailing comma is legal
            // in a Java array initializer and adds no element.
            TextView[] eachODMModeData = {tvAverageValueBackLabelViewingData, tvAverageValueBackViewingData, tvAverageValueBackUnitsViewingData,
                                        tvAverageValueFirstMinuteLeakLabelViewingData, tvAverageValueFirstMinuteLeakViewingData, tvAverageValueFirstMinuteLeakUnitsViewingData,
                                        tvAverageValueSecondMinuteLeakLabelViewingData, tvAverageValueSecondMinuteLeakViewingData, tvAverageValueSecondMinuteLeakUnitsViewingData,
                                        tvAverageValueThirdMinuteLeakLabelViewingData, tvAverageValueThirdMinuteLeakViewingData, tvAverageValueThirdMinuteLeakUnitsViewingData,
                                        tvPercentageLabelViewingData, tvPercentageViewingData, tvPercentageUnitsViewingData,
                                        tvAverageFlowRateLabelViewingData, tvAverageFlowRateViewingData, tvAverageFlowRateUnitsViewingData,
                                        tvAverageValueThreeMinutesLeakLabelViewingData, tvAverageValueThreeMinutesLeakViewingData, tvAverageValueThreeMinutesLeakUnitsViewingData,};

            // Seven triples visible only for AOS records. The average-flow-rate triple is also in
            // the EPA array, so it is shared by both groups.
            TextView[] averageODMModeData = {tvLeakMinLabelViewingData, tvLeakMinViewingData, tvLeakMinUnitsViewingData,
                                        tvLeakMaxLabelViewingData, tvLeakMaxViewingData, tvLeakMaxUnitsViewingData,
                                        tvLeakAverageLabelViewingData, tvLeakAverageViewingData, tvLeakAverageUnitsViewingData,
                                        tvLeakMinStandardLabelViewingData, tvLeakMinStandardViewingData, tvLeakMinStandardUnitsViewingData,
                                        tvLeakMaxStandardLabelViewingData, tvLeakMaxStandardViewingData, tvLeakMaxStandardUnitsViewingData,
                                        tvLeakAverageStandardLabelViewingData, tvLeakAverageStandardViewingData, tvLeakAverageStandardUnitsViewingData,
                                        tvAverageFlowRateLabelViewingData, tvAverageFlowRateViewingData, tvAverageFlowRateUnitsViewingData,};

            // The mode is tested with contains, in the order MOS, EPA, AOS, so a mode string that
            // contains more than one of these is handled by the first match. If none matches, no
            // visibility is changed and all three groups keep their layout defaults and texts.
            if (parcedStrings[13].contains("MOS")) {
                for (int i = 0; i < curveModeData.length; i++) {
                    curveModeData[i].setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < eachODMModeData.length; i++) {
                    eachODMModeData[i].setVisibility(View.GONE);
                }
                // Hiding both EPA and AOS arrays also hides the shared average-flow-rate triple,
                // which neither MOS array includes.
                for (int i = 0; i < averageODMModeData.length;i++)
                {
                    averageODMModeData[i].setVisibility(View.GONE);
                }
                tvLeak1UnitsViewingData.setText(parcedStrings[18]);
                // When the unit at index 18 contains "g/h", the flow speed units show the lpm
                // resource string. Any other unit is shown as stored. The leak units always keep
                // index 18.
                if (parcedStrings[18].contains("g/h"))
                {
                    tvSpeedOfFlow1IzmUnitsViewingData.setText(getString(R.string.lpm_short_str));
                }
                else {
                    tvSpeedOfFlow1IzmUnitsViewingData.setText(parcedStrings[18]);
                }
            } else if (parcedStrings[13].contains("EPA")) {
                for (int i = 0; i < curveModeData.length; i++) {
                    curveModeData[i].setVisibility(View.GONE);
                }
                // Order matters because the flow-rate triple is in both arrays. The AOS array is
                // hidden first and the EPA array shown after, so the shared triple ends up
                // visible.
                for (int i = 0; i < averageODMModeData.length;i++)
                {
                    averageODMModeData[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < eachODMModeData.length; i++) {
                    eachODMModeData[i].setVisibility(View.VISIBLE);
                }

                // Commas are turned into periods before parsing, so "12,5" parses as 12.5. A value
                // that still is not a number, such as an empty string, makes parseDouble throw
                // NumberFormatException. The displayed text at index 28 keeps its original form.
                double percentageConcentrationDouble = Double.parseDouble(parcedStrings[28].replace(",","."));
                // The comparison is strict: 9.99 colours the row green and 10.0 colours it red.
                // All three percentage views take the same background colour.
                if (percentageConcentrationDouble < 10.0)
                {
                    tvPercentageLabelViewingData.setBackgroundColor (Color.GREEN);
                    tvPercentageViewingData.setBackgroundColor (Color.GREEN);
                    tvPercentageUnitsViewingData.setBackgroundColor (Color.GREEN);
                }
                else
                {
                    tvPercentageLabelViewingData.setBackgroundColor (Color.RED);
                    tvPercentageViewingData.setBackgroundColor (Color.RED);
                    tvPercentageUnitsViewingData.setBackgroundColor (Color.RED);
                }

                // These units take index 18 directly. The back-value and percentage units are not
                // set here and keep their layout text.
                tvAverageValueFirstMinuteLeakUnitsViewingData.setText(parcedStrings[18]);
                tvAverageValueSecondMinuteLeakUnitsViewingData.setText(parcedStrings[18]);
                tvAverageValueThirdMinuteLeakUnitsViewingData.setText(parcedStrings[18]);
                tvAverageValueThreeMinutesLeakUnitsViewingData.setText(parcedStrings[18]);
                tvAverageFlowRateUnitsViewingData.setText(parcedStrings[18]);

                // Index mapping for EPA: 24 back value, 25 to 27 first to third minute, 28
                // percentage, 29 average flow rate, 30 three-minute value.
                tvAverageValueBackViewingData.setText(parcedStrings[24]);
                tvAverageValueFirstMinuteLeakViewingData.setText(parcedStrings[25]);
                tvAverageValueSecondMinuteLeakViewingData.setText(parcedStrings[26]);
                tvAverageValueThirdMinuteLeakViewingData.setText(parcedStrings[27]);
                tvPercentageViewingData.setText(parcedStrings[28]);
                tvAverageFlowRateViewingData.setText(parcedStrings[29]);
                tvAverageValueThreeMinutesLeakViewingData.setText(parcedStrings[30]);
            } else if (parcedStrings[13].contains("AOS")) {
                // The EPA array is hidden before the AOS array is shown, so the shared flow-rate
                // triple ends up visible in this branch as well.
                for (int i = 0; i < curveModeData.length; i++) {
                    curveModeData[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < eachODMModeData.length; i++) {
                    eachODMModeData[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < averageODMModeData.length;i++)
                {
                    averageODMModeData[i].setVisibility(View.VISIBLE);
                }

                // Flow rate units are copied from the record as stored, while the six leak units
                // below depend on which resource string index 18 equals.
                tvAverageFlowRateUnitsViewingData.setText(parcedStrings[18]);
                // The comparison is an exact equals against resource strings for the current
                // configuration, so the stored unit must match that text character for character.
                // If it matches none of the cfm, lpm or gph strings, the six leak unit views keep
                // their layout text. Each match writes the plain unit to the three measured rows
                // and the matching standard variant to the three standard rows.
                if (parcedStrings[18].equals(getString(R.string.cfm_short_str))) {

                    tvLeakMinUnitsViewingData.setText(getString(R.string.cfm_short_str));
                    tvLeakMaxUnitsViewingData.setText(getString(R.string.cfm_short_str));
                    tvLeakAverageUnitsViewingData.setText(getString(R.string.cfm_short_str));
                    tvLeakMinStandardUnitsViewingData.setText(getString(R.string.cfm_standard_short_str));
                    tvLeakMaxStandardUnitsViewingData.setText(getString(R.string.cfm_standard_short_str));
                    tvLeakAverageStandardUnitsViewingData.setText(getString(R.string.cfm_standard_short_str));
                }
                else
                    if (parcedStrings[18].equals(getString(R.string.lpm_short_str))) {

                    tvLeakMinUnitsViewingData.setText(getString(R.string.lpm_short_str));
                    tvLeakMaxUnitsViewingData.setText(getString(R.string.lpm_short_str));
                    tvLeakAverageUnitsViewingData.setText(getString(R.string.lpm_short_str));
                    tvLeakMinStandardUnitsViewingData.setText(getString(R.string.lpm_standard_short_str));
                    tvLeakMaxStandardUnitsViewingData.setText(getString(R.string.lpm_standard_short_str));
                    tvLeakAverageStandardUnitsViewingData.setText(getString(R.string.lpm_standard_short_str));
                }
                else
                    if (parcedStrings[18].equals(getString(R.string.gph_short_str))) {

                    tvLeakMinUnitsViewingData.setText(getString(R.string.gph_short_str));
                    tvLeakMaxUnitsViewingData.setText(getString(R.string.gph_short_str));
                    tvLeakAverageUnitsViewingData.setText(getString(R.string.gph_short_str));
                    tvLeakMinStandardUnitsViewingData.setText(getString(R.string.gph_standard_short_str));
                    tvLeakMaxStandardUnitsViewingData.setText(getString(R.string.gph_standard_short_str));
                    tvLeakAverageStandardUnitsViewingData.setText(getString(R.string.gph_standard_short_str));
                }

                // Index 29 is the same average flow rate field that the EPA branch displays.
                tvAverageFlowRateViewingData.setText(parcedStrings[29]);

                // Index mapping for AOS: 31 to 33 are min, max and average, and 34 to 36 are the
                // matching standard values, in the same order as their unit rows above.
                tvLeakMinViewingData.setText(parcedStrings[31]);
                tvLeakMaxViewingData.setText(parcedStrings[32]);
                tvLeakAverageViewingData.setText(parcedStrings[33]);
                tvLeakMinStandardViewingData.setText(parcedStrings[34]);
                tvLeakMaxStandardViewingData.setText(parcedStrings[35]);
                tvLeakAverageStandardViewingData.setText(parcedStrings[36]);
            }
            // The returned view is the argument itself; nothing in it is replaced.
            return view;
        }
}
