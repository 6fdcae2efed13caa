package com.solbeno.chaofood;

/**
 * Process-wide configuration held in App.config. It holds no settings yet.
 */
public class Config {
}
