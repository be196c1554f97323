/*
 * Stand-in for OneStore's VerifyReceipt: the verification status, detail code, message and the
 * products of the transaction.
 */
package com.skplanet.dodo.pdu;

import java.util.ArrayList;
import java.util.List;

public class VerifyReceipt {
    public Integer status;
    public String detail;
    public String message;
    public List<Product> product = new ArrayList<Product>();

    public static class Product {
        public String tid;
    }
}
