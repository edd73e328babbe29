/*
 * Immutable value holding an ISO currency code, a numeric price and a display string, with
 * equality and hashing over all three fields.
 */
package com.server.auditor.ssh.client.billing;

import java.util.Objects;

public final class BillingPrice {
    private final String currencyCode;
    private final double price;
    private final String formattedPrice;

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final double getPrice() {
        return price;
    }

    public BillingPrice(String currencyCode, double price, String formattedPrice) {
        this.currencyCode = currencyCode;
        this.price = price;
        this.formattedPrice = formattedPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BillingPrice) {
                BillingPrice other = (BillingPrice) o;
                // Double.compare is used instead of ==, so two NaN prices count as equal while 0.0
                // and -0.0 do not.
                if (Objects.equals(currencyCode, other.currencyCode) && Double.compare(this.price, other.price) == 0 && Objects.equals(formattedPrice, other.formattedPrice)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "BillingPrice(currencyCode=" + currencyCode + ", price=" + price + ", formattedPrice=" + formattedPrice + ")";
    }

    @Override
    public int hashCode() {
        String text = currencyCode;
        // Each string field counts as 0 when null and is folded in with a multiplier of 31.
        // Double.hashCode treats NaN and signed zero the same way Double.compare does, so equal
        // objects always hash alike.
        int result = (text != null ? text.hashCode() : 0) * 31 + Double.hashCode(price);
        text = formattedPrice;
        result = result * 31 + (text != null ? text.hashCode() : 0);
        return result;
    }
}
