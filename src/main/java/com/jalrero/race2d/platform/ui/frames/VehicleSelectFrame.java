/*
 * Shows every car in the session's vehicle library as a tappable card and returns the chosen car
 * to the activity that opened this screen. onCreate inflates the layout, wires the return button
 * and builds one VehicleItemBlock per model. A tap on a card finishes with RESULT_OK and an intent
 * carrying the brand name and model title under MainFrame's vehicle keys. The return button
 * finishes with RESULT_CANCELED and no data.
 */
package com.jalrero.race2d.platform.ui.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.core.vehicles.datamodel.CarModel;
import com.jalrero.race2d.core.vehicles.datamodel.EngineModel;
import com.jalrero.race2d.core.vehicles.datamodel.GearBoxModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

public class VehicleSelectFrame extends Activity {

    /* Components */
    private LinearLayout contentBlock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_select_frame);

        initWindowComponents();
        updateVehicleList();
    }

    private void initWindowComponents() {
        /* Return button */
        ImageButton returnButton = findViewById(R.id.vehicle_select_return_button);
        // Backing out sends RESULT_CANCELED, so the caller can tell "no choice made" apart from a
        // selection.
        returnButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        /* Vehicle content block */
        contentBlock = findViewById(R.id.vehicle_select_content_block);
    }

    /**
     * Walks the library, a map from brand to a map from title to CarModel, and appends one card
     * per model. Card order follows the iteration order of both maps.
     */
    private void updateVehicleList() {
        // scaledDensity turns a dp-like value into pixels, so the gap looks the same on screens of
        // any density.
        float scale = getResources().getDisplayMetrics().scaledDensity;

        Map<Brand, Map<String, CarModel>> vehicles = Session.contentManager().getVehicleLibrary();
        for (Map.Entry<Brand, Map<String, CarModel>> vehicleEntry : vehicles.entrySet()) {
            for (Map.Entry<String, CarModel> modelEntry : vehicleEntry.getValue().entrySet()) {
                CarModel model = modelEntry.getValue();
                VehicleItemBlock itemBlock = new VehicleItemBlock(this, model);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // For example, a scale of 2.0 gives a 12 px margin. There is no bottom margin, so
                // cards are spaced only by each card's top margin.
                int margin = (int) (6 * scale);
                params.leftMargin = margin;
                params.rightMargin = margin;
                params.topMargin = margin;
                contentBlock.addView(itemBlock, params);
            }
        }
    }

    /**
     * Card view for one CarModel. It is an inner class because it needs the activity's inflater,
     * assets, setResult and finish. Brand and model names are captured at construction and reused
     * for the title and for the result intent.
     */
    private class VehicleItemBlock extends LinearLayout {
        final String brandName;
        final String modelName;

        public VehicleItemBlock(Context context, CarModel model) {
            super(context);
            // These fields must be set before init runs, because init reads them for the title and
            // the click listener.
            this.brandName = model.getBrand().getName();
            this.modelName = model.getTitle();
            init(model);
        }

        private void init(CarModel model) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflating with attachToRoot false lets the view be added next with explicit
            // full-width layout params instead of the layout's own root params.
            View itemView = inflater.inflate(R.layout.vehicle_preview_block, this, false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(itemView, params);

            TextView titleLabel = itemView.findViewById(R.id.vehicle_brand_label);
            titleLabel.setText(getApplicationContext().getString(R.string.game_vehicle_preview_title, brandName, modelName));

            initMetaData(itemView, model);

            // The whole card is clickable. The intent carries the brand's display name and the
            // model title, which the caller has to resolve back to a car.
            setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.putExtra(MainFrame.SET_VALUE_VEHICLE_BRAND, brandName);
                intent.putExtra(MainFrame.SET_VALUE_VEHICLE_MODEL, modelName);
                setResult(RESULT_OK, intent);
                finish();
            });
        }

        /**
         * Fills the spec rows of the card from the car, engine and gearbox models. Every number is
         * formatted with Locale.US so decimals always use a dot.
         */
        private void initMetaData(View itemView, CarModel model) {
            EngineModel engineModel = model.getEngineModel();
            GearBoxModel gearBoxModel = model.getGearBox();

            TextView yearTextView =  itemView.findViewById(R.id.vehicle_preview_value_year);
            String yearString = String.format(Locale.US, "%d", model.getYear());
            yearTextView.setText(yearString);

            TextView engineTextView =  itemView.findViewById(R.id.vehicle_preview_value_engine);
            // For example, a displacement of 1.998 is shown as "2.0L" followed by the engine type
            // and fuel type names.
            String engineString = String.format(Locale.US, "%.1fL %s %s", engineModel.getDisplacement(),
                    engineModel.getEngineType().getName(), engineModel.getFuelType().getName());
            engineTextView.setText(engineString);

            TextView powerTextView =  itemView.findViewById(R.id.vehicle_preview_value_power);
            String powerString = String.format(Locale.US, "%d bhp at %d rpm", engineModel.getMaxHp(), engineModel.getMaxPowerRpm());
            powerTextView.setText(powerString);

            TextView torqueTextView =  itemView.findViewById(R.id.vehicle_preview_value_torque);
            String torqueString = String.format(Locale.US, "%d Nm at %d rpm", engineModel.getMaxNm(), engineModel.getMaxTorqueRpm());
            torqueTextView.setText(torqueString);

            TextView maxSpeedTextView =  itemView.findViewById(R.id.vehicle_preview_value_top_speed);
            String maxSpeedString = String.format(Locale.US, "%d km/h", model.getMaxSpeed());
            maxSpeedTextView.setText(maxSpeedString);

            TextView accelTextView = itemView.findViewById(R.id.vehicle_preview_value_acceleration);
            String accelString = String.format(Locale.US,"%.1f s", model.getAccel());
            accelTextView.setText(accelString);

            TextView massTextView =  itemView.findViewById(R.id.vehicle_preview_value_mass);
            // The cast truncates the mass, so 1349.8 kg is shown as "1349 kg".
            String massString = String.format(Locale.US, "%d kg", (int)model.getMass());
            massTextView.setText(massString);

            TextView gearboxTextView =  itemView.findViewById(R.id.vehicle_preview_value_gearbox);
            String gearboxString = String.format(Locale.US, "%d speed %s", gearBoxModel.getNumSpeeds(), gearBoxModel.getGearboxType().getName());
            gearboxTextView.setText(gearboxString);

            TextView imageStatusTextView =   itemView.findViewById(R.id.vehicle_preview_image_status_label);
            ImageView previewImage = itemView.findViewById(R.id.vehicle_preview_image);
            // The thumbnail is read from assets at thumbnails/vehicles/<modelFileName>.png.
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream ims = getAssets().open("thumbnails/vehicles/" + model.getModelFileName() + ".png")) {
                // load image as Drawable
                Drawable drawable = Drawable.createFromStream(ims, null);

                // set it as the ImageView image
                previewImage.setImageDrawable(drawable);
            }
            catch(IOException ex) {
                // If the asset cannot be opened, the image view keeps its layout default and the
                // status label is shown in its place.
                imageStatusTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
