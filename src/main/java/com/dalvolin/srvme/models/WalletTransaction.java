/*
 * Records one wallet movement: its points, action, reference, type and date, plus business payment
 * fields, a name, a payment type and the source JSON. The eight-argument constructor fills the
 * first group and rawData; the later fields are filled only through their setters. Equality and
 * hashing depend on transaction_id alone, compared without regard to case.
 */
package com.dalvolin.srvme.models;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class WalletTransaction {
    /**
     * id and transaction_id are separate fields; only transaction_id decides equality.
     */
    private String id;
    private String transaction_id;
    private String wallet_point;
    private String wallet_action;
    private String reference_id;
    private String transaction_type;
    private String date_added;

    public WalletTransaction() {
    }

    /**
     * Leaves business_pay, business_payamount, business_amount, transaction_name and payment_type
     * null; set them afterwards if they are needed.
     */
    public WalletTransaction(String id, String transaction_id, String wallet_point,
                             String wallet_action, String reference_id,
                             String transaction_type, String date_added, JSONObject rawData) {
        this.id = id;
        this.transaction_id = transaction_id;
        this.wallet_point = wallet_point;
        this.wallet_action = wallet_action;
        this.reference_id = reference_id;
        this.transaction_type = transaction_type;
        this.date_added = date_added;
        this.rawData = rawData;
    }

    private JSONObject rawData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getWallet_point() {
        return wallet_point;
    }

    public void setWallet_point(String wallet_point) {
        this.wallet_point = wallet_point;
    }

    public String getWallet_action() {
        return wallet_action;
    }

    public void setWallet_action(String wallet_action) {
        this.wallet_action = wallet_action;
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    /**
     * Identity is transaction_id alone, compared ignoring case. Null, another type or a
     * transaction without an id is unequal; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
       // Reads the other object's private field directly, which is allowed within the class. A
       // null id on the other side ends the check before equalsIgnoreCase is called on it.
       if (!(o instanceof WalletTransaction) || ((WalletTransaction) o).transaction_id == null) {
           return false;
       }
       // Only the id counts, so two records with the same transaction_id but different points or
       // dates are equal. If this side's id is null, equalsIgnoreCase(null) returns false.
       if(((WalletTransaction) o).transaction_id.equalsIgnoreCase(this.transaction_id)) {
           return true;
       }
        return false;
    }

    @Override
    public int hashCode() {
        // Root-locale lowercasing keeps hashes aligned with equalsIgnoreCase, so TXN9a and txn9A
        // both hash as txn9a. A null id hashes to 0.
        return Objects.hashCode(transaction_id == null ? null : transaction_id.toLowerCase(Locale.ROOT));
    }


    /**
     * These fields have package access, unlike the private ones above, so classes in this package
     * can set them without the setters.
     */
    String business_pay;
    String business_payamount;
    String business_amount;

    public String getBusiness_pay ()
    {
        return business_pay;
    }

    public void setBusiness_pay (String business_pay)
    {
        this.business_pay = business_pay;
    }

    public String getBusiness_payamount ()
    {
        return business_payamount;
    }

    public void setBusiness_payamount (String business_payamount)
    {
        this.business_payamount = business_payamount;
    }

    public String getBusiness_amount ()
    {
        return business_amount;
    }

    public void setBusiness_amount (String business_amount)
    {
        this.business_amount = business_amount;
    }

    String transaction_name;

    public String getTransaction_name ()
    {
        return transaction_name;
    }

    public void setTransaction_name (String transaction_name)
    {
        this.transaction_name = transaction_name;
    }

    String payment_type;

    public String getPayment_type ()
    {
        return payment_type;
    }

    public void setPayment_type (String payment_type)
    {
        this.payment_type = payment_type;
    }

}
