/*
 * Prunes a statement tree down to the statements whose source line span covers at least one line
 * from a given set, building a new tree for the slice. Each visit method returns either the
 * statement to keep or null, and a null tells the parent to drop that child. Simple statements are
 * kept or dropped whole. Compound ones such as blocks, loops, if, switch, synchronized and try are
 * rebuilt as new nodes after their bodies are filtered recursively, while their conditions,
 * headers and catch clauses are reused unchanged.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.visitors;

import japa.parser.ast.stmt.AssertStmt;
import japa.parser.ast.stmt.BlockStmt;
import japa.parser.ast.stmt.BreakStmt;
import japa.parser.ast.stmt.ContinueStmt;
import japa.parser.ast.stmt.DoStmt;
import japa.parser.ast.stmt.EmptyStmt;
import japa.parser.ast.stmt.ExplicitConstructorInvocationStmt;
import japa.parser.ast.stmt.ExpressionStmt;
import japa.parser.ast.stmt.ForStmt;
import japa.parser.ast.stmt.ForeachStmt;
import japa.parser.ast.stmt.IfStmt;
import japa.parser.ast.stmt.LabeledStmt;
import japa.parser.ast.stmt.ReturnStmt;
import japa.parser.ast.stmt.Statement;
import japa.parser.ast.stmt.SwitchEntryStmt;
import japa.parser.ast.stmt.SwitchStmt;
import japa.parser.ast.stmt.SynchronizedStmt;
import japa.parser.ast.stmt.ThrowStmt;
import japa.parser.ast.stmt.TryStmt;
import japa.parser.ast.stmt.TypeDeclarationStmt;
import japa.parser.ast.stmt.WhileStmt;
import japa.parser.ast.visitor.GenericVisitorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SliceCollector extends GenericVisitorAdapter<Statement, Object> {
	/**
	 * Source line numbers to retain, shared by every visit; the set is stored by reference, so
	 * later changes the caller makes to it affect subsequent visits.
	 */
	private Set<Integer> linesToKeep;

	public SliceCollector(Set<Integer> linesToKeep) {
		super();
		this.linesToKeep = linesToKeep;
	}

	/**
	 * Controlla se almeno una delle righe del nodo è da mantenere. Se sì, allora
	 * il nodo deve essere mantenuto
	 */
	private boolean hasToBeKept(Statement statement, Set<Integer> linesToKeep) {
		for (Integer line : linesToKeep) {
			if (statement.getBeginLine() <= line && line <= statement.getEndLine()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Leaf statements like this one have no nested statements to filter, so the original node
	 * itself is returned, not a copy.
	 */
	@Override
	public Statement visit(AssertStmt statement, Object args) {

		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(BreakStmt statement, Object args) {

		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(ContinueStmt statement, Object args) {

		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(EmptyStmt statement, Object args) {

		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(ExplicitConstructorInvocationStmt statement, Object args) {

		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(ExpressionStmt statement, Object args) {

		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}

	}

	/**
	 * The labelled statement is returned whole: the statement under the label is not filtered, so
	 * all its lines stay even if only one of them matched.
	 */
	@Override
	public Statement visit(LabeledStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(ReturnStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(ThrowStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(BlockStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			// Rebuilds the block from only the kept children. If the block's span matched but none
			// of its children did, for instance when only a brace line was in the set, the result
			// is an empty block.
			List<Statement> slicedStatements = visitListOfStatements(statement.getStmts());
			return new BlockStmt(slicedStatements);
		} else {
			return null;
		}

	}

	/**
	 * Visita una lista di statement
	 */
	private List<Statement> visitListOfStatements(List<Statement> statements) {
		List<Statement> slicedStatements = new ArrayList<Statement>();
		// javaparser gives null, not an empty list, for an empty block or case
		if (statements == null)
			return slicedStatements;
		for (Statement s : statements) {
			Statement statementToKeep = s.accept(this, null);
			// Se visitando lo statement ritorno null, allora lo statement non
			// deve essere mantenuto: lo salto e continuo con i successivi
			if (statementToKeep != null) {
				slicedStatements.add(statementToKeep);
			}
		}
		return slicedStatements;
	}

	@Override
	public Statement visit(DoStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			Statement body = statement.getBody().accept(this, null);
			// The loop condition node is reused from the original; only the body goes through the
			// slicer.
			return new DoStmt(body, statement.getCondition());
		} else {
			return null;
		}

	}

	@Override
	public Statement visit(ForeachStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			Statement body = statement.getBody().accept(this, null);
			return new ForeachStmt(statement.getVariable(), statement.getIterable(), body);
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(ForStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			Statement body = statement.getBody().accept(this, args);
			// Init, compare and update expressions are carried over as they are; only the body is
			// sliced.
			return new ForStmt(statement.getInit(), statement.getCompare(), statement.getUpdate(), body);
		} else {
			return null;
		}

	}

	@Override
	public Statement visit(IfStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			Statement thenStatement = statement.getThenStmt().accept(this, null);
			Statement elseStatement = statement.getElseStmt() != null ? statement.getElseStmt().accept(this, null) : null;
			return new IfStmt(statement.getCondition(), thenStatement, elseStatement);
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(SwitchEntryStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			List<Statement> statements = visitListOfStatements(statement.getStmts());
			return new SwitchEntryStmt(statement.getLabel(), statements);
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(SwitchStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			List<SwitchEntryStmt> entries = new ArrayList<SwitchEntryStmt>();
			for (SwitchEntryStmt entry : statement.getEntries()) {
				// The cast holds because visit(SwitchEntryStmt) returns either a new
				// SwitchEntryStmt or null; null entries, whose lines miss the set, are left out of
				// the rebuilt switch.
				SwitchEntryStmt slicedEntry = (SwitchEntryStmt) entry.accept(this, null);
				if (slicedEntry != null) {
					entries.add(slicedEntry);
				}
			}
			return new SwitchStmt(statement.getSelector(), entries);
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(SynchronizedStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			// The cast holds because visiting a BlockStmt yields either a BlockStmt or null.
			BlockStmt block = (BlockStmt) statement.getBlock().accept(this, null);
			return new SynchronizedStmt(statement.getExpr(), block);
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(TryStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			BlockStmt tryBlock = (BlockStmt) statement.getTryBlock().accept(this, null);
			BlockStmt finallyBlock = statement.getFinallyBlock() != null
					? (BlockStmt) statement.getFinallyBlock().accept(this, null) : null;
			// Catch clauses are passed through unchanged; only the try and finally blocks are
			// sliced.
			return new TryStmt(tryBlock, statement.getCatchs(), finallyBlock);
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(TypeDeclarationStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			return statement;
		} else {
			return null;
		}
	}

	@Override
	public Statement visit(WhileStmt statement, Object args) {
		if (hasToBeKept(statement, linesToKeep)) {
			Statement body = statement.getBody().accept(this, null);
			return new WhileStmt(statement.getCondition(), body);
		} else {
			return null;
		}
	}
}
