/*
 * Holds one integer time paired with a double value; both fields stay mutable.
 */
package com.jallador.m2active.client.custom;

class WeatherValue { 
	int time;
	double value;	
	
	public WeatherValue(int time, double value) {
		this.time = time;
		this.value = value;
	}
}
