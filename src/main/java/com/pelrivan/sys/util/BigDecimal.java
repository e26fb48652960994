package com.pelrivan.sys.util;

import java.math.RoundingMode;

/**
 * Decimal number for sys.xml.xdm.DecimalValue. The arithmetic is java.math.BigDecimal's; unlike
 * that class this one can also be changed in place (setUnscaledValue, setScaleX, setScale(int)),
 * which replaces the java.math value it holds. Rounding modes use the old ROUND_* numbers
 * (0 = up, 1 = down, 2 = ceiling, 3 = floor, 4 = half up, 5 = half down, 6 = half even).
 */
public class BigDecimal {
    private java.math.BigDecimal m_value;

    private BigDecimal(java.math.BigDecimal value) {
        m_value = value;
    }

    public BigDecimal(BigInteger unscaledValue, int scale) {
        m_value = new java.math.BigDecimal(unscaledValue.m_value, scale);
    }

    public BigDecimal(long value) {
        m_value = java.math.BigDecimal.valueOf(value);
    }

    // Throws NumberFormatException if s is not a decimal number.
    public BigDecimal(String s) {
        m_value = new java.math.BigDecimal(s);
    }

    //-----------------------------------------------------------------------
    // In-place changes
    //-----------------------------------------------------------------------

    // Replaces the unscaled value; the scale is kept.
    public void setUnscaledValue(BigInteger unscaledValue) {
        m_value = new java.math.BigDecimal(unscaledValue.m_value, m_value.scale());
    }

    // Replaces the scale; the unscaled value is kept, so the number changes by a power of ten.
    public void setScaleX(int newScale) {
        m_value = new java.math.BigDecimal(m_value.unscaledValue(), newScale);
    }

    // Rescales this number keeping its value; throws ArithmeticException if that needs rounding.
    public void setScale(int newScale) {
        m_value = m_value.setScale(newScale);
    }

    //-----------------------------------------------------------------------
    // Values
    //-----------------------------------------------------------------------

    public BigInteger unscaledValue() {
        return new BigInteger(m_value.unscaledValue());
    }

    public int scale() {
        return m_value.scale();
    }

    public BigDecimal setScale(int newScale, int roundingMode) {
        return new BigDecimal(m_value.setScale(newScale, RoundingMode.valueOf(roundingMode)));
    }

    public BigDecimal add(BigDecimal other) {
        return new BigDecimal(m_value.add(other.m_value));
    }

    public BigDecimal subtract(BigDecimal other) {
        return new BigDecimal(m_value.subtract(other.m_value));
    }

    public BigDecimal multiply(BigDecimal other) {
        return new BigDecimal(m_value.multiply(other.m_value));
    }

    // The quotient has this number's scale.
    public BigDecimal divide(BigDecimal other, int roundingMode) {
        return new BigDecimal(m_value.divide(other.m_value, RoundingMode.valueOf(roundingMode)));
    }

    public BigDecimal abs() {
        return new BigDecimal(m_value.abs());
    }

    public BigDecimal negate() {
        return new BigDecimal(m_value.negate());
    }

    public int signum() {
        return m_value.signum();
    }

    public long longValue() {
        return m_value.longValue();
    }

    // Compares values only: 2.0 and 2.00 are equal here.
    public int compareTo(BigDecimal other) {
        return m_value.compareTo(other.m_value);
    }

    // Equal only with the same value and scale: 2.0 and 2.00 differ here.
    public boolean equals(Object other) {
        return (other instanceof BigDecimal) && m_value.equals(((BigDecimal) other).m_value);
    }

    // Plain digits without exponent, which BigDecimal(String) reads back.
    public String toString() {
        return m_value.toPlainString();
    }
}
