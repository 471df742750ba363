/*
 * Stores a supplier saying whether the security module is missing; until one is set, the default
 * supplier answers false.
 */
package ch.hin.hinac2.backend;

import ch.hin.hinac2.system.ClientIdentityProvider;

import java.util.function.BooleanSupplier;

/**
 * Only what this build uses of the credential mapper.
 */
public class CredMapperServiceImpl implements CredMapperService {

	private BooleanSupplier securityModuleMissing = () -> false;

	/**
	 * Both arguments are accepted and not stored.
	 */
	public CredMapperServiceImpl(ClientIdentityProvider clientIdentityProvider, boolean tlsTrustDisabled) {
	}

	@Override
	public void setSecurityModuleMissingSupplier(BooleanSupplier securityModuleMissing) {
		this.securityModuleMissing = securityModuleMissing;
	}
}
