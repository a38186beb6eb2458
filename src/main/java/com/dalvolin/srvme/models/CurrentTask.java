/*
 * Carries one task record: its status, schedule, invoice and charge figures, a nested list of
 * running tasks, and the JSON it was built from. Every value, charges and totals included, is kept
 * as a String, so any arithmetic must parse it first. Identity rests on the invoice number alone.
 * Collections keyed on this type therefore treat two records with the same invoice as one task,
 * whatever their other fields hold.
 */
package com.dalvolin.srvme.models;

import com.dalvolin.srvme.pojo.Ticketpojo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class CurrentTask {
    private String task_id;
    private String name;
    private String status_id;
    private String status;
    private String time;
    private String date;
    private String invoice_no;
    private String date_added;
    private String payment_mode;
    private String visiting_charges;
    /**
     * Unlike the private fields above, these have package access, so other classes in this package
     * can read and write them without the accessors.
     */
    String cancel_charge;
    String time_duration;
    String service_charge;
    String estimation_time;
    String material_charge;
    String additional_charge;
    String total_price;
    /**
     * Held by reference: setRunningTasks stores the caller's list as is, so later changes to that
     * list show through getRunningTasks.
     */
    ArrayList<Ticketpojo> runningTasks;
    String provider_image;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getVisiting_charges() {
        return visiting_charges;
    }

    public void setVisiting_charges(String visiting_charges) {
        this.visiting_charges = visiting_charges;
    }

    /**
     * JSON the task was built from; it plays no part in equals or hashCode.
     */
    private JSONObject rawData;

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    /**
     * Two tasks are equal when their invoice numbers match ignoring case. Null, another type or a
     * task without an invoice number is unequal; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CurrentTask) || ((CurrentTask) obj).getInvoice_no() == null) {
            return false;
        }
        // A status or price change on the same invoice still compares equal, for example INV-12
        // with status pending equals inv-12 with status done. If this task's own invoice is null,
        // equalsIgnoreCase(null) is false.
        if(((CurrentTask) obj).getInvoice_no().equalsIgnoreCase(this.getInvoice_no())){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercases with the root locale so that case-only differences hash alike, matching
        // equalsIgnoreCase above: INV-12 and inv-12 both hash as inv-12. A null invoice hashes to
        // 0 through Objects.hashCode.
        return Objects.hashCode(invoice_no == null ? null : invoice_no.toLowerCase(Locale.ROOT));
    }

    public String getCancel_charge ()
    {
        return cancel_charge;
    }

    public void setCancel_charge (String cancel_charge)
    {
        this.cancel_charge = cancel_charge;
    }

    public String getTime_duration ()
    {
        return time_duration;
    }

    public void setTime_duration (String time_duration)
    {
        this.time_duration = time_duration;
    }

    public String getService_charge ()
    {
        return service_charge;
    }

    public void setService_charge (String service_charge)
    {
        this.service_charge = service_charge;
    }

    public String getEstimation_time ()
    {
        return estimation_time;
    }

    public void setEstimation_time (String estimation_time)
    {
        this.estimation_time = estimation_time;
    }

    public String getMaterial_charge ()
    {
        return material_charge;
    }

    public void setMaterial_charge (String material_charge)
    {
        this.material_charge = material_charge;
    }

    public String getAdditional_charge ()
    {
        return additional_charge;
    }

    public void setAdditional_charge (String additional_charge)
    {
        this.additional_charge = additional_charge;
    }

    public String getTotal_price ()
    {
        return total_price;
    }

    public void setTotal_price (String total_price)
    {
        this.total_price = total_price;
    }

    public ArrayList<Ticketpojo> getRunningTasks() {
        return runningTasks;
    }

    public void setRunningTasks(ArrayList<Ticketpojo> runningTasks) {
        this.runningTasks = runningTasks;
    }

    public String getProvider_image ()
    {
        return provider_image;
    }

    public void setProvider_image (String provider_image)
    {
        this.provider_image = provider_image;
    }

}
