package com.telmerex.transport.transportpackage;

/**
 * Declares no members, so it carries no state and no behaviour.
 */
class Component$1 {}
