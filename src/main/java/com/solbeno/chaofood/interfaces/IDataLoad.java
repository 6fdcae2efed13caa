/*
 * Single-method contract for starting a network data load.
 */
package com.solbeno.chaofood.interfaces;

public interface IDataLoad {
	void loadNetData();
}
