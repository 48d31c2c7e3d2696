/*
 * Exception whose message carries the name of the failed command.
 */
package com.calvotro.emv.transaction.command

class CommandException(command: CloverCommand) :
    Exception(String.format("Failed to execute Clover Command with error: %s", command.name))
