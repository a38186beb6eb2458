/*
 * Callback that receives the day chosen in a HorizontalPicker.
 */
package com.dalvolin.srvme.horizontalpicker;

import org.joda.time.DateTime;

public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
