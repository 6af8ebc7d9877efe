/*
 * Provides a JDBC Statement whose behavior is all inherited from its superclass.
 */
package cdata.jdbc.actcrm;

import GardaDex.pfc;
import GardaDex.yfc;

import java.sql.SQLException;
import java.sql.Statement;

public class ActCRMStatement extends yfc implements Statement {
    public ActCRMStatement(pfc connection, int resultSetType, int concurrency, int holdability) throws SQLException {
        // Forwards the arguments unchanged, with a fixed 2 inserted second.
        super(connection, 2, resultSetType, concurrency, holdability);
    }
}
