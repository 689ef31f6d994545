/*
 * Holds a customer contract and its installation address from the REST response, giving its label,
 * address label and code.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class GETContract {
	
	@Expose String contract_code;
	@Expose String label;
	@Expose Address instalation_address;
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Requires instalation_address to be non-null; it returns only the address's label, not the
	 * other address parts.
	 */
	public String getAddressString() {
		return instalation_address.label;
	}
	
	@Override
	public String toString() {
		return contract_code + "\n" + label;
	}
	
	public static class Address {
		@Expose String label;
		@Expose String street;
		@Expose String no_description;
		@Expose String no_orientation;
		@Expose String city;
		@Expose String psc;
		@Expose String address_code;
	}
	
	public String getContractCode() {
		return contract_code;
	}
}
