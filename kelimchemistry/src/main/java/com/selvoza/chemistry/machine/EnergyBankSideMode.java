/*
 * Says which way energy may pass through one side of an energy bank.
 */
package com.selvoza.chemistry.machine;

public enum EnergyBankSideMode {
    INPUT,
    OUTPUT,
    INPUT_OUTPUT;

    /**
     * Cycles INPUT, OUTPUT, INPUT_OUTPUT, then back to INPUT.
     */
    public EnergyBankSideMode next() {
        return switch (this) {
            case INPUT -> OUTPUT;
            case OUTPUT -> INPUT_OUTPUT;
            case INPUT_OUTPUT -> INPUT;
        };
    }

    public boolean allowsInput() {
        return this == INPUT || this == INPUT_OUTPUT;
    }

    public boolean allowsOutput() {
        return this == OUTPUT || this == INPUT_OUTPUT;
    }
}
