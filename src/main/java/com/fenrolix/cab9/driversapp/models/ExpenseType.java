package com.fenrolix.cab9.driversapp.models;

/**
 * A kind of expense a driver can claim (GET /api/Expense/types).
 */
public class ExpenseType {
    public String Id;
    public String Name;

    /**
     * The name, so a list adapter shows the type as its name.
     */
    @Override
    public String toString() {
        return Name;
    }
}
