/*
 * Entry point that only prints a fixed line to standard output.
 */
package com.dallelix.insurance.encryption;

public class SMMain {
    public static void main(String[] args) {
        System.out.println("the encrypt jar");
    }

}
