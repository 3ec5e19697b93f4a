package com.telmerex.storage.transaction;

/**
 * Two constants, DEPLOYER and WEBSERVICE, that TransactionLog takes as its transaction source.
 */
@Deprecated
public enum TransactionSource
{
	DEPLOYER,
	WEBSERVICE
}
