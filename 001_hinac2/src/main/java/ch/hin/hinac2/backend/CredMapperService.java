/*
 * Lets callers supply a check telling whether the security module is missing.
 */
package ch.hin.hinac2.backend;

import java.util.function.BooleanSupplier;

public interface CredMapperService {

	void setSecurityModuleMissingSupplier(BooleanSupplier securityModuleMissing);
}
