/*
 * Holds a JDBC connection and passes statement, metadata and status calls straight to it. The
 * close policy given at construction decides whether close() really closes the underlying
 * connection.
 */
package com.f1j.data.source;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class WrappedConnection {
      private final Connection connection;
      private final int closePolicy;

      public WrappedConnection(Connection connection, int closePolicy) {
            this.closePolicy = closePolicy;
            this.connection = connection;
      }

      public PreparedStatement prepareStatement(String sql) throws SQLException {
            return this.connection.prepareStatement(sql);
      }

      public DatabaseMetaData getMetaData() throws SQLException {
            // Clearing warnings first means that warnings read afterwards come from this call, not
            // from earlier work on the connection.
            this.connection.clearWarnings();
            return this.connection.getMetaData();
      }

      public CallableStatement prepareCall(String sql) throws SQLException {
            this.connection.clearWarnings();
            return this.connection.prepareCall(sql);
      }

      public void close() throws SQLException {
            // Only policy 1 closes the connection. Any other value makes close() do nothing and
            // leaves the connection open.
            if (closePolicy == 1) {
                  this.connection.close();
            }
      }

      public boolean isClosed() throws SQLException {
            return this.connection.isClosed();
      }

      /**
       * Calling close() on the returned connection directly bypasses the close policy.
       */
      public Connection getConnection() {
            return this.connection;
      }
}
