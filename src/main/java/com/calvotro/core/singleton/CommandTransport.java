package com.calvotro.core.singleton;

import com.calvotro.emv.kernel.transaction.dispatch.CommandDispatcher;
import com.calvotro.emv.kernel.transaction.dispatch.CommandResponse;
import com.calvotro.payment.api.session.SessionContext;

/**
 * Blocking front of the {@link CommandDispatcher}: one encoded command out, the reader's reply
 * back. Closing a session ends the commands still waiting on it.
 */
public final class CommandTransport {

  /**
   * Throws NoSuchElementException when the session is closed before the reader replies.
   */
  public CommandResponse send(SessionContext session, byte[] request) {
    return CommandDispatcher.send(session, request).blockingFirst();
  }

  public void close(SessionContext session) {
    CommandDispatcher.clearSession(session).blockingAwait();
  }
}
