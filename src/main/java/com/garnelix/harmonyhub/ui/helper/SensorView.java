/*
 * Fills one device row of a list with sensor readings. Each public update method first calls the
 * base updateChildView (or updateGroupView for groups) and, in edit mode, the matching edit hook;
 * only then does it set icons, colours and the state line through the shared holder. Analog values
 * get a unit suffix, binary states get a label from getSensorState, and n-ary values get a "class
 * : state" label. A multi-sensor joins the labels of all its children into one line. Any n-ary
 * value other than the first in its value list is treated as an alert and turns the row red.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.core.config.MultiDevice;
import com.garnelix.harmonyhub.sdk.core.config.NArySensor;
import com.garnelix.harmonyhub.ui.adapter.ThermostatHelper;

public class SensorView extends DeviceItemView {

	public SensorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SensorView(Context context) {
		super(context);
	}

	/**
	 * Maps an analog class to the suffix added after its reading. The match is case-sensitive, so
	 * "Temperature" gets no unit, and any unknown class gets an empty suffix.
	 */
	private String getAnalogSensorUnit(String sensorClass) {
		if (sensorClass.equals("humidity"))
			return "%";
		else if (sensorClass.equals("temperature"))
			return getResources().getString(R.string.degree) + "c";
		else if (sensorClass.equals("light"))
			return " LUX";
		else
			return "";
	}

	/**
	 * Gives an n-ary class the spelling of the CO or Smoke resource text when it matches that text
	 * ignoring case. Any other class, including null, is returned unchanged.
	 */
	private String getNArySensorID(String sensorClass) {
		if (sensorClass != null) {
			if (sensorClass.equalsIgnoreCase(getResources().getString(
					R.string.NARY_SENSOR_CO)))
				return getResources().getString(R.string.NARY_SENSOR_CO);
			else if (sensorClass.equalsIgnoreCase(getResources().getString(
							R.string.NARY_SENSOR_Smoke)))
				return getResources().getString(R.string.NARY_SENSOR_Smoke);
		}
		return sensorClass;
	}

	/**
	 * Gives a state the spelling of the OK, Warning or Emergency resource text when it matches
	 * that text ignoring case. Any other state, including null, comes back as is, and a null later
	 * prints as "null" when concatenated.
	 */
	private String getNArySensorState(String s) {
		if (s != null) {
			if (s.equalsIgnoreCase(getResources().getString(
					R.string.NARY_SENSOR_StateOk)))
				return getResources().getString(
						R.string.NARY_SENSOR_StateOk);
			else if (s.equalsIgnoreCase(getResources().getString(
							R.string.NARY_SENSOR_StateWarning)))
				return getResources().getString(
						R.string.NARY_SENSOR_StateWarning);
			else if (s.equalsIgnoreCase(getResources().getString(
							R.string.NARY_SENSOR_StateEmergency)))
				return getResources().getString(
						R.string.NARY_SENSOR_StateEmergency);

		}
		return s;

	}

	/**
	 * Compares the class ignoring case, and the true and false branches group the classes
	 * differently. Tilt and freeze have their own detected texts but share the generic
	 * not-detected text. An unlisted class such as "door" falls through to a single space.
	 */
	private String getSensorState(String sensorClass, boolean sensorState) {

		if (sensorState) {
			if (sensorClass.equalsIgnoreCase("presence")
					|| sensorClass.equalsIgnoreCase("glassbreak")
					|| sensorClass.equalsIgnoreCase("vibration")
					|| sensorClass.equalsIgnoreCase("co")
					|| sensorClass.equalsIgnoreCase("co2")
					|| sensorClass.equalsIgnoreCase("heat")
					|| sensorClass.equalsIgnoreCase("smoke")
					|| sensorClass.equalsIgnoreCase("generic")) {
				return getResources().getString(R.string.Sensor_Detected);
			} else if (sensorClass.equalsIgnoreCase("tilt")) {
				return getResources().getString(R.string.Sensor_TiltDetected);
			} else if (sensorClass.equalsIgnoreCase("water")) {
				return getResources().getString(R.string.Sensor_WaterDetected);
			} else if (sensorClass.equalsIgnoreCase("openclose")) {
				return getResources().getString(R.string.Sensor_Open);
			} else if (sensorClass.equalsIgnoreCase("motion")) {
				return getResources()
						.getString(R.string.Sensor_MotionDetected);
			} else if (sensorClass.equalsIgnoreCase("proximity")) {
				return getResources().getString(R.string.Sensor_InRange);
			} else if (sensorClass.equalsIgnoreCase("occupancy")) {
				return getResources().getString(R.string.Sensor_Occupied);
			} else if (sensorClass.equalsIgnoreCase("freeze")) {
				return getResources().getString(R.string.Sensor_FreezeDetected);
			} else if (sensorClass.equalsIgnoreCase("button")
					|| sensorClass.equalsIgnoreCase("panic")
					|| sensorClass.equalsIgnoreCase("medical")) {
				return getResources().getString(R.string.Sensor_Pressed);
			}

		} else {

			if (sensorClass.equalsIgnoreCase("presence")
					|| sensorClass.equalsIgnoreCase("glassbreak")
					|| sensorClass.equalsIgnoreCase("vibration")
					|| sensorClass.equalsIgnoreCase("co")
					|| sensorClass.equalsIgnoreCase("co2")
					|| sensorClass.equalsIgnoreCase("heat")
					|| sensorClass.equalsIgnoreCase("smoke")
					|| sensorClass.equalsIgnoreCase("generic")
					|| sensorClass.equalsIgnoreCase("tilt")
					|| sensorClass.equalsIgnoreCase("freeze")) {
				return getResources().getString(R.string.Sensor_NotDetected);
			} else if (sensorClass.equalsIgnoreCase("water")) {
				return getResources().getString(
						R.string.Sensor_WaterNotDetected);
			} else if (sensorClass.equalsIgnoreCase("openclose")) {
				return getResources().getString(R.string.Sensor_Closed);
			} else if (sensorClass.equalsIgnoreCase("proximity")) {
				return getResources().getString(R.string.Sensor_OutOfRange);
			} else if (sensorClass.equalsIgnoreCase("occupancy")) {
				return getResources().getString(R.string.Sensor_NotOccupied);
			} else if (sensorClass.equalsIgnoreCase("button")
					|| sensorClass.equalsIgnoreCase("panic")
					|| sensorClass.equalsIgnoreCase("medical")) {
				return getResources().getString(R.string.Sensor_NotPressed);
			} else if (sensorClass.equalsIgnoreCase("motion")) {
				return getResources().getString(
						R.string.Sensor_NoMotionDetected);
			}

		}

		return " ";
	}

	/**
	 * Shows the analog reading as text in place of the icon. Text and colours change only when the
	 * device has an asensor.class capability, and a null value leaves leftText as it was.
	 */
	public void updateAnalogSensorView(IHCDevice d) {

		super.updateChildView(d, false);
		holder.rightIcon.setVisibility(View.GONE);
		if (isEditMode)
			super.onChildEdit();
		holder.deviceIcon.setVisibility(View.GONE);
		holder.leftText.setVisibility(View.VISIBLE);
		if (d.hasCapability("asensor.class")) {
			String sensorClass = d.getCapabilityDetails("class");
			String value = d.getString("value", null);
			if (value != null) {
				if (sensorClass.equals("temperature")) {
					// Rounds to two decimals: "21.456" gives 2145.6, which rounds to 2146 and
					// divides to 21.46. Double.toString can print fewer digits, as in "21.5". A
					// non-numeric value makes parseDouble throw NumberFormatException.
					double tempDouble = Double.parseDouble(value);
					int num = (int) Math.round(tempDouble * 100);
					double result = (double) num / 100;
					value = Double.toString(result);
				}
				value += getAnalogSensorUnit(sensorClass);
				holder.leftText.setText(value);
			}
			// Edit mode keeps the neutral theme colour. Otherwise both the reading and the name
			// turn green.
			if (isEditMode)
				holder.leftText.setTextColor(theme.getTextColor());
			else {
				holder.leftText.setTextColor(theme.getGreenColor());
				holder.deviceName.setTextColor(theme.getGreenColor());
			}

		}

	}

	/**
	 * The state label is set only outside edit mode. The presence class picks the presence icon
	 * set, and the state flag picks the green (active) or white icon variant.
	 */
	public void updateBinarySensorView(IHCDevice d) {

		super.updateChildView(d, false);
		if (isEditMode)
			super.onChildEdit();
		// Stays false when there is no bsensor.class capability, so such devices always get the
		// generic sensor icons.
		boolean isPresenceSensor = false;
		if (d.hasCapability("bsensor.class")) {
			isPresenceSensor = d.getCapabilityDetails("class")
					.equalsIgnoreCase("presence");
			if (!isEditMode) {
				holder.deviceState.setVisibility(View.VISIBLE);
				holder.deviceState.setText(getSensorState(
						d.getCapabilityDetails("class"),
						d.getBool("state", false)));
			}
		}
		// INVISIBLE, unlike GONE, keeps the space of the right slot in the row.
		if (!isEditMode)
			holder.rightIcon.setVisibility(View.INVISIBLE);
		if (d.getBool("state", false)) {
			if (!isEditMode) {
				holder.deviceIcon.setVisibility(View.VISIBLE);
				holder.deviceIcon
						.setImageResource(isPresenceSensor ? R.drawable.device_presense_sensor_green
								: R.drawable.device_sensor_green);

				holder.deviceName.setTextColor(theme.getGreenColor());
				holder.deviceState.setTextColor(theme.getGreenColor());
				// A non-empty ambientTemp swaps the icon for a temperature label. Only the part
				// before any decimal point is kept: "23.5" gives "23".
				if (d.getString("ambientTemp", "").length() > 0) {
					holder.deviceIcon.setVisibility(View.INVISIBLE);
					holder.leftText.setVisibility(View.VISIBLE);
					holder.leftText.setText(ThermostatHelper.wholeDegrees(d.getString("ambientTemp", ""))
							+ getResources().getString(R.string.degree));
					holder.leftText.setTextColor(theme.getGreenColor());
				}
			} else {
				// Active sensor in edit mode: the icon switches to its white variant and the name
				// takes the neutral colour. Icon visibility is not touched on this path.
				holder.deviceName.setTextColor(theme.getTextColor());
				if (isPresenceSensor)
					holder.deviceIcon
							.setImageResource(R.drawable.device_presense_sensor_white);
				else
					holder.deviceIcon.setImageResource(R.drawable.device_sensor_white);
			}

		} else {
			// Inactive sensor: the icon is made visible in its white variant, and both texts go
			// back to the neutral theme colour.
			holder.deviceIcon.setVisibility(View.VISIBLE);
			holder.deviceName.setTextColor(theme.getTextColor());
			holder.deviceState.setTextColor(theme.getTextColor());
			if (isPresenceSensor)
				holder.deviceIcon
						.setImageResource(R.drawable.device_presense_sensor_white);
			else
				holder.deviceIcon.setImageResource(R.drawable.device_sensor_white);
		}

	}

	/**
	 * A level above zero marks a nested group, which gets the highlighted icon and green text; the
	 * top level gets the plain icon. In edit mode the expand/collapse arrow is never updated.
	 */
	@Override
	public void updateGroupView(IDevice group, boolean isExpanded, int level) {

		super.updateGroupView(group, isExpanded, level);
		if (isEditMode)
			super.onGroupEdit(isExpanded);
		holder.seekView.setVisibility(View.GONE);
		if (level > 0) {
			holder.deviceIcon.setImageResource(Skin.getDeviceIcon(group,
					true, isEditMode));
			// Returning here, before the name is coloured green, leaves a nested group's name
			// without green in edit mode.
			if (isEditMode)
				return;
			holder.deviceName.setTextColor(theme.getGreenColor());
			if (isExpanded)
				holder.rightIcon.setImageResource(R.drawable.collapse_green);
			else
				holder.rightIcon.setImageResource(R.drawable.expand_green);

		} else {

			holder.deviceIcon.setImageResource(Skin.getDeviceIcon(group,
					false, isEditMode));
			holder.deviceName.setTextColor(theme.getTextColor());
			if (isEditMode)
				return;

			if (isExpanded)
				holder.rightIcon.setImageResource(R.drawable.collapse_white);
			else
				holder.rightIcon.setImageResource(R.drawable.expand_white);

		}
	}

	/**
	 * Joins the child labels with " | ", so a binary child followed by a humidity child reading
	 * "40" gives "<binary label> | 40%". Outside edit mode, d must be a MultiDevice or the cast
	 * throws ClassCastException.
	 */
	public void updateMultiSensorView(IHCDevice d) {

		super.updateChildView(d, false);
		if (isEditMode) {
			super.onChildEdit();
		}

		if (d.getManufacturerName().equalsIgnoreCase("nest"))
			holder.deviceIcon
					.setImageResource(R.drawable.device_nestprotect_white);
		else
			holder.deviceIcon.setImageResource(R.drawable.device_sensor_white);
		holder.deviceName.setTextColor(theme.getTextColor());
		holder.deviceState.setTextColor(theme.getTextColor());

		if (!isEditMode)
			holder.rightIcon.setVisibility(View.INVISIBLE);

		// Set by any n-ary child whose value is not the first entry of its value list.
		boolean isEventHasAlert = false;
		if (!isEditMode) {

			MultiDevice multi = (MultiDevice) d;
			String alertMsg = null;

			Iterator<IHCDevice> iter = multi.getDeviceList().iterator();
			while (iter.hasNext()) {
				IHCDevice dev = iter.next();
				switch (dev.getDeviceType()) {
				case BinarySensor:
					if (alertMsg == null)
						alertMsg = getSensorState(dev.getCapabilityDetails("class"),
								dev.getBool("state", false));
					else {
						alertMsg += " | "
								+ getSensorState(dev.getCapabilityDetails("class"),
										dev.getBool("state", false));
					}
					break;
				case AnalogSensor:
					String value = dev.getString("value", null);
					if (value == null)
						continue;
					// The class and unit come from the key under which the multi device stores
					// this child, not from the child's own capability.
					String sensorClass = multi.getKey(dev);
					String unit = getAnalogSensorUnit(sensorClass);
					if (sensorClass.equals("temperature")) {
						double tempDouble = Double.parseDouble(value);
						int num = (int) Math.round(tempDouble * 100);
						double result = (double) num / 100;
						value = Double.toString(result);
					}
					if (alertMsg == null)
						alertMsg = value + unit;
					else {
						alertMsg += (" | " + value + unit);
					}
					break;
				case N_ArySensor:
					// indexOf returns -1 for a value missing from the list, so an unknown value
					// also counts as an alert.
					if (dev.getString("value", null) != null) {
						NArySensor nSensor = (NArySensor) dev;
						// any value other than the first of the list is an alert
						if (nSensor.getValueList().indexOf(
								dev.getString("value", null)) != 0)
							isEventHasAlert = true;
					}
					// The label is built even when the value is null, giving "<class> : null".
					if (alertMsg == null)
						alertMsg = getNArySensorID(dev
								.getCapabilityDetails("class"))
								+ " : "
								+ getNArySensorState(dev.getString(
										"value", null));
					else {
						alertMsg += " | "
								+ getNArySensorID(dev
										.getCapabilityDetails("class"))
								+ " : "
								+ getNArySensorState(dev.getString(
										"value", null));
					}
					break;
				default:
					break;
				}

			}

			// Any alert uses the red Nest Protect icon, whatever the manufacturer.
			if (isEventHasAlert) {
				holder.deviceIcon
						.setImageResource(R.drawable.device_nestprotect_red);
				holder.deviceState.setTextColor(Color.RED);
				holder.deviceName.setTextColor(Color.RED);
			}
			if (!isEditMode) {
				holder.deviceState.setVisibility(View.VISIBLE);
				// alertMsg is still null when no child is a binary, n-ary or valued analog sensor.
				holder.deviceState.setText(alertMsg);
			}
		}
	}

	/**
	 * Requires d to be an NArySensor whenever it has a value. The Nest home/away sensor shows only
	 * its state and never turns red. Other sensors show "class : state" and turn red when the
	 * value is not first: with the list [ok, warning, emergency], "warning" is at index 1, which
	 * is an alert.
	 */
	public void updateNarySensorView(IHCDevice d) {

		super.updateChildView(d, false);
		holder.rightIcon.setVisibility(View.GONE);
		if (isEditMode)
			super.onChildEdit();
		if (d.getManufacturerName().equalsIgnoreCase("nest")) {
			if (d.getId().equalsIgnoreCase("nest-home-away-nsensor"))
				holder.deviceIcon.setImageResource(R.drawable.device_nest_sensor);
			else 
				holder.deviceIcon
						.setImageResource(R.drawable.device_nestprotect_white);
		} else
			holder.deviceIcon.setImageResource(R.drawable.device_sensor_white);

		holder.deviceName.setTextColor(theme.getTextColor());
		holder.deviceState.setTextColor(theme.getTextColor());

		boolean isEventHasAlert = false;
		if (d.getString("value", null) != null) {
			int valIndex = ((NArySensor) d).getValueList().indexOf(
					d.getString("value", null));
			if (valIndex != 0)
				isEventHasAlert = true;
		}

		String sensorText = null;
		if (d.getId().equalsIgnoreCase("nest-home-away-nsensor"))
			sensorText = getNArySensorState(d.getString("value", null));
		else
			sensorText = getNArySensorID(d.getCapabilityDetails("class"))
				+ " : "
				+ getNArySensorState(d.getString("value", null));
		if (isEventHasAlert && !d.getId().equalsIgnoreCase("nest-home-away-nsensor")) {
			holder.deviceIcon.setImageResource(R.drawable.device_nestprotect_red);
			holder.deviceState.setTextColor(Color.RED);
			holder.deviceName.setTextColor(Color.RED);
		}

		if (!isEditMode) {

			holder.deviceState.setVisibility(View.VISIBLE);
			holder.deviceState.setText(sensorText);
		}

	}
}
