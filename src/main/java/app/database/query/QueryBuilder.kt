/*
 * Builds SQL text by appending pieces to one shared StringBuilder, and every fluent method returns
 * the same builder so calls can be chained. Four flags record whether SELECT, FROM, WHERE or ORDER
 * BY has been written yet: the first call of each kind writes the keyword, and later calls write a
 * comma or AND instead. Text is only ever appended, so the statement comes out in call order, and
 * callers must invoke the select, from, join, where, group, having and order methods in the order
 * SQL expects. Condition groups and join ON clauses are collected in nested objects and rendered
 * into the buffer in one pass, while the SqlHelper companion quotes literals and formats value
 * lists.
 */
package app.database.query

import app.text.util.Pair2

class QueryBuilder(
    capacity: Int
) {
    /**
     * Public, and written to directly by ConditionGroup.appendTo; capacity only sizes the initial
     * buffer, which grows as needed.
     */
    val query: StringBuilder = StringBuilder( capacity )

    /**
     * Each flag is set by the first method of its kind and is never reset, so one builder holds
     * one statement; fromAdded, for instance, makes a second fromTables call write a comma instead
     * of another FROM.
     */
    private var selectAdded = false
    private var fromAdded = false
    private var whereAdded = false
    private var orderAdded = false

    /**
     * Appends the sub-query's text as it stands now, without parentheses; later calls on subQuery
     * do not change what was copied here.
     */
    fun union(subQuery: QueryBuilder): QueryBuilder {
        query.append(" UNION ").append(subQuery.toString())
        return this
    }

    /**
     * Shares whereAdded with every other where method: after whereEquals has written WHERE t.a=1,
     * this call continues with AND EXISTS (...).
     */
    fun whereExists(subQuery: QueryBuilder): QueryBuilder {
        query.append(if (whereAdded) " AND EXISTS (" else " WHERE EXISTS (")
            .append(subQuery.toString()).append(")")
        whereAdded = true
        return this
    }

    fun whereNotExists(subQuery: QueryBuilder): QueryBuilder {
        query.append(if (whereAdded) " AND NOT EXISTS (" else " WHERE NOT EXISTS (")
            .append(subQuery.toString()).append(")")
        whereAdded = true
        return this
    }

    /**
     * Adds CAST((sub) AS type) as one select column; type is inserted verbatim.
     */
    fun selectCast(
        subQuery: QueryBuilder,
        type: String
    ): QueryBuilder {
        if (!selectAdded) query.append(" SELECT ") else query.append(",")
        query.append(" CAST((").append(subQuery.toString()).append(") AS ").append(type).append(")")
        selectAdded = true
        return this
    }

    /**
     * Writes the CASE expression with no leading comma and leaves selectAdded untouched, so where
     * it lands in the SELECT list depends only on the text the caller appended before it.
     */
    fun caseWhenExists(
        subQuery: QueryBuilder,
        thenValue: Int,
        elseValue: Int
    ): QueryBuilder {
        query.append(" CASE WHEN EXISTS (")
            .append(subQuery.toString()).append(") THEN ").append(thenValue)
            .append(" ELSE ").append(elseValue).append(" END ")
        return this
    }

    /**
     * Starts with INSERT INTO and no leading space. With columns a and b it writes INSERT INTO
     * t(a,b) followed by the sub-query text, and an empty column list omits the parentheses.
     */
    fun insertInto(
        tableName: String,
        subQuery: QueryBuilder,
        vararg columns: String
    ): QueryBuilder {
        query.append("INSERT INTO ").append(tableName)
        if (columns.isNotEmpty()) {
            query.append("(")
            columns.forEachIndexed { i, column ->
                query.append(column)
                // The last column closes the list instead of adding a comma, so (a, b) becomes
                // a,b).
                if (i < columns.size - 1) query.append(",") else query.append(")")
            }
        }
        query.append(" ").append(subQuery.toString())
        return this
    }

    /**
     * Adds one qualified grouping column; no flag tracks GROUP BY, so every call writes the
     * keyword.
     */
    fun groupBy(tableName: String, column: String): QueryBuilder {
        query.append(" GROUP BY ")
            .append(tableName).append(".").append(column)
        return this
    }

    fun having(
        operator: ComparisonOperator,
        value: Long
    ): QueryBuilder {
        // The enum is appended through its toString, which gives its SQL symbol: MORE with 2
        // produces HAVING COUNT(*)>2.
        query.append(" HAVING COUNT(*)").append(operator)
            .append(value.toString())
        return this
    }

    fun orderBy(
        tableName: String,
        column: String,
        order: SortOrder
    ): QueryBuilder {
        // The first call writes ORDER BY and later calls write a comma: (t,a,ASC) then (t,b,DESC)
        // gives ORDER BY t.a ASC , t.b DESC.
        query.append(if (orderAdded) " , " else " ORDER BY ")
            .append(tableName).append(".").append(column)
        when (order) {
            SortOrder.ASC -> query.append(" ASC ")
            SortOrder.DESC -> query.append(" DESC ")
        }
        orderAdded = true
        return this
    }

    /**
     * Qualifies the column as table.column and hands it to count, so it shares that method's
     * SELECT and comma handling.
     */
    fun countColumn(tableName: String, column: String, distinct: Boolean): QueryBuilder {
        count(buildString(16) {
            append(tableName)
            append(".")
            append(column)
        }, distinct)
        return this
    }

    /**
     * The column text is used verbatim, so it may be * or any expression; distinct goes inside the
     * parentheses, as in COUNT(DISTINCT t.id).
     */
    fun count(column: String, distinct: Boolean): QueryBuilder {
        if (!selectAdded) {
            query.append(" SELECT ")
        } else {
            query.append(",")
        }
        query.append("COUNT(").append(if (distinct) "DISTINCT " else "").append(column).append(")")
        selectAdded = true
        return this
    }

    /**
     * The aggregate selectors share selectAdded with every other select method, so MAX then MIN
     * gives SELECT MAX(t.a),MIN(t.a).
     */
    fun selectMax(tableName: String, column: String): QueryBuilder {
        if (!selectAdded) query.append(" SELECT ") else query.append(",")
        query.append("MAX(").append(tableName).append(".").append(column).append(")")
        selectAdded = true
        return this
    }

    fun selectMin(tableName: String, column: String): QueryBuilder {
        if (!selectAdded) query.append(" SELECT ") else query.append(",")
        query.append("MIN(").append(tableName).append(".").append(column).append(")")
        selectAdded = true
        return this
    }

    fun selectSum(tableName: String, column: String): QueryBuilder {
        if (!selectAdded) query.append(" SELECT ") else query.append(",")
        query.append(" SUM(").append(tableName).append(".").append(column).append(")")
        selectAdded = true
        return this
    }

    /**
     * distinct only takes effect when this is the first select call; otherwise a comma is written
     * and the flag is ignored.
     */
    fun selectColumns(
        tableName: String,
        distinct: Boolean,
        vararg columns: String
    ): QueryBuilder {
        if (!selectAdded) {
            query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
        } else {
            query.append(",")
        }
        // With no column names the whole table is selected as table.*.
        if (columns.isEmpty()) {
            query.append(tableName).append(".* ")
        }
        columns.forEachIndexed { i, column ->
            query.append(tableName).append(".").append(column)
            if (i < columns.size - 1) query.append(",")
        }
        selectAdded = true
        return this
    }

    /**
     * Selects the number itself as a constant column, giving for example SELECT 1.
     */
    fun select(id: Long, distinct: Boolean): QueryBuilder {
        if (!selectAdded) {
            query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
        } else {
            query.append(",")
        }
        query.append(id)
        selectAdded = true
        return this
    }

    /**
     * The group picks its own prefix: WHERE ( when nothing was written yet, otherwise OR (. An
     * empty group writes nothing and hands back the flag unchanged.
     */
    fun orGroup(conditions: ConditionGroup): QueryBuilder {
        whereAdded = conditions.appendTo(query, whereAdded, true)
        return this
    }

    /**
     * Same as orGroup, but the group is joined to earlier conditions with AND (.
     */
    fun andGroup(conditions: ConditionGroup): QueryBuilder {
        whereAdded = conditions.appendTo(query, whereAdded, false)
        return this
    }

    /**
     * An empty table list is a no-op and leaves fromAdded unset, so a later FROM call still writes
     * the keyword.
     */
    fun fromTables(vararg tables: String): QueryBuilder {
        if (tables.isEmpty()) return this
        if (!fromAdded) query.append(" FROM ") else query.append(",")
        tables.forEachIndexed { i, table ->
            query.append(table)
            if (i < tables.size - 1) query.append(",")
        }
        fromAdded = true
        return this
    }

    /**
     * Shares fromAdded with fromTables, so mixed calls build one comma-separated FROM list, such
     * as FROM a,b x.
     */
    fun fromAlias(tableName: String, alias: String): QueryBuilder {
        if (!fromAdded) query.append(" FROM ") else query.append(",")
        query.append(tableName).append(" ").append(alias)
        fromAdded = true
        return this
    }

    /**
     * Joins must come after the FROM tables and before any where method, because the text is
     * appended in call order.
     */
    fun innerJoin(
        condition: QueryBuilder.JoinCondition
    ): QueryBuilder {
        addJoin(condition, " INNER JOIN ")
        return this
    }

    fun leftOuterJoin(
        condition: QueryBuilder.JoinCondition
    ): QueryBuilder {
        addJoin(condition, " LEFT OUTER JOIN ")
        return this
    }

    /**
     * Renders the whole ON clause from the JoinCondition in a fixed order: the key equality, an
     * optional MATCH, the OR alternatives, AND terms, AND-or-null terms, IN lists, then AND groups
     * and OR groups.
     */
    fun addJoin(
        condition: QueryBuilder.JoinCondition,
        joinType: String
    ): QueryBuilder {
        // When an alias is set, it follows the table name and also qualifies the join column below
        // in place of the table name.
        val aliasSuffix = if (condition.alias != null) " AS " + condition.alias else ""
        query.append(joinType).append(condition.tableName)
            .append(aliasSuffix)
            .append(" ON (")
        // With OR alternatives, the key equality and the alternatives are wrapped together, so the
        // OR does not reach the AND terms that follow: ON ((a.x = b.y OR a.z IS NULL ) AND ...).
        if (condition.orConditions.isNotEmpty()) query.append("(")

        val fromTable = condition.alias ?: condition.tableName
        query.append(fromTable).append(".").append(condition.joinColumn)
            .append(" = ").append(condition.onColumn)

        // The MATCH text is quoted as a literal, giving for example AND t.c MATCH 'word'.
        condition.matchCondition?.let { mc ->
            query.append(" AND ").append(mc.first)
                .append(" MATCH ").append(SqlHelper.quote(mc.second))
        }
        for (or in condition.orConditions) {
            // Each entry holds the operator first and the column with its ready value second; a
            // null value becomes IS NULL and the operator is not used.
            query.append(" OR ").append(or.second.first)
            if (or.second.second == null) query.append(" IS NULL ")
            else query.append(or.first).append(or.second.second)
        }
        if (condition.orConditions.isNotEmpty()) query.append(")")

        for (a in condition.andConditions) {
            query.append(" AND ").append(a.second.first)
            if (a.second.second == null) query.append(" IS NULL ")
            else query.append(a.first).append(a.second.second)
        }

        // A non-null value also lets a null column pass: (t.c=5 OR t.c IS NULL ).
        for (aO in condition.andOrConditions) {
            query.append(" AND ")
            if (aO.second.second == null) {
                query.append(aO.second.first).append(" IS NULL ")
            } else {
                query.append("(").append(aO.second.first)
                    .append(aO.first).append(aO.second.second)
                    .append(" OR ").append(aO.second.first).append(" IS NULL ")
                    .append(")")
            }
        }

        // The value text already has its parentheses, added by addIn or addInArgs.
        for (i1 in condition.inConditions) {
            query.append(" AND ").append(i1.first).append(" IN ").append(i1.second)
        }
        // Passing true for whereAdded makes each group start with AND ( or OR ( instead of WHERE,
        // since the ON clause is already open.
        for (g in condition.groupConditions) g.appendTo(query, true, false)
        for (o in condition.orGroups) o.appendTo(query, true, true)
        // Closes the ON ( opened above.
        query.append(")")
        return this
    }

    /**
     * A null value gives t.c IS NULL rather than a comparison, through addCondition.
     */
    fun whereEquals(
        tableName: String,
        column: String,
        value: Long?
    ): QueryBuilder {
        whereLong(tableName, column, ComparisonOperator.EQUAL, value)
        return this
    }

    /**
     * The string is quoted with embedded single quotes doubled; null stays null in quote and so
     * becomes IS NULL.
     */
    fun whereEqualsString(
        tableName: String,
        column: String,
        value: String?
    ): QueryBuilder {
        addCondition(tableName, column, ComparisonOperator.EQUAL, SqlHelper.quote(value))
        return this
    }

    fun whereString(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        value: String?
    ): QueryBuilder {
        addCondition(tableName, column, operator, SqlHelper.quote(value))
        return this
    }

    /**
     * Numbers are written bare through toString; a null value gives IS NULL.
     */
    fun whereLong(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        value: Long?
    ): QueryBuilder {
        addCondition(tableName, column, operator, value?.toString())
        return this
    }

    /**
     * Float.toString supplies the text, so 1.5f is written as 1.5.
     */
    fun whereFloat(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        value: Float?
    ): QueryBuilder {
        addCondition(tableName, column, operator, value?.toString())
        return this
    }

    fun whereEqualsColumn(
        tableName: String,
        column: String,
        secondTable: String,
        secondColumn: String
    ): QueryBuilder {
        whereColumn(tableName, column, ComparisonOperator.EQUAL, secondTable, secondColumn)
        return this
    }

    /**
     * The right side is a qualified column, not a literal, so it goes in unquoted: t.a<u.b.
     */
    fun whereColumn(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        secondTable: String,
        secondColumn: String
    ): QueryBuilder {
        val secondArg = buildString(16) {
            append(secondTable).append(".").append(secondColumn)
        }
        addCondition(tableName, column, operator, secondArg)
        return this
    }

    /**
     * Booleans are compared as 1 and 0; null becomes IS NULL.
     */
    fun whereBoolean(tableName: String, column: String, value: Boolean?): QueryBuilder {
        addCondition(tableName, column, ComparisonOperator.EQUAL, if (value == null) null else if (value) "1" else "0")
        return this
    }

    /**
     * The shared sink for the single-value where methods. valueStr must already be SQL text,
     * quoted or numeric, because it is appended verbatim after the operator: (t, a, LESS, "3")
     * after an earlier condition gives AND t.a<3.
     */
    fun addCondition(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        valueStr: String?
    ): QueryBuilder {
        query.append(if (whereAdded) " AND " else " WHERE ")
        if (valueStr == null) {
            query.append(tableName).append(".").append(column).append(" IS NULL")
        } else {
            query.append(tableName).append(".").append(column)
                .append(operator.operator).append(valueStr)
        }
        whereAdded = true
        return this
    }

    /**
     * Values are formatted by appendValues, which skips nulls, so an empty or all-null list writes
     * IN() with nothing inside.
     */
    fun whereIn(tableName: String, column: String, values: Iterable<*>): QueryBuilder {
        query.append(if (whereAdded) " AND " else " WHERE ")
            .append(tableName).append(".").append(column).append(" IN(")
        SqlHelper.appendValues(query, values)
        query.append(")")
        whereAdded = true
        return this
    }

    /** [whereIn] with one `?` placeholder per value, for [count] values bound as arguments. */
    fun whereInArgs(tableName: String, column: String, count: Int): QueryBuilder {
        // A count of 3 writes IN(?,?,?); the bound arguments must match that count and their
        // position in the statement.
        query.append(if (whereAdded) " AND " else " WHERE ")
            .append(tableName).append(".").append(column).append(" IN(")
            .append(List(count) { "?" }.joinToString(",")).append(")")
        whereAdded = true
        return this
    }

    fun whereInOrNull(tableName: String, column: String, values: Iterable<*>): QueryBuilder {
        // The IN list and the null test share one pair of parentheses so the OR stays local: WHERE
        // (t.a IN(1,2) OR t.a IS NULL).
        query.append(if (whereAdded) " AND (" else " WHERE (")
            .append(tableName).append(".").append(column).append(" IN(")
        SqlHelper.appendValues(query, values)
        query.append(") OR ").append(tableName).append(".").append(column)
            .append(" IS NULL)")
        whereAdded = true
        return this
    }

    fun whereNotNull(tableName: String, column: String): QueryBuilder {
        query.append(if (whereAdded) " AND " else " WHERE ")
            .append(tableName).append(".").append(column)
            .append(" IS NOT NULL ")
        whereAdded = true
        return this
    }

    /**
     * Joins to earlier conditions with AND; the OR only lets rows with a null column pass as well.
     */
    fun orWhereFloat(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        value: Float?
    ): QueryBuilder {
        orWhereNull(tableName, column, operator, value?.toString())
        return this
    }

    fun orWhereNull(
        tableName: String,
        column: String,
        operator: ComparisonOperator,
        valueStr: String?
    ): QueryBuilder {
        // A null valueStr gives a plain IS NULL test; otherwise the result is (t.a>2 OR t.a IS
        // NULL ).
        query.append(if (whereAdded) " AND " else " WHERE ")
        if (valueStr == null) {
            query.append(tableName).append(".").append(column).append(" IS NULL")
        } else {
            query.append("(").append(tableName).append(".").append(column)
                .append(operator.operator).append(valueStr).append(" OR ")
                .append(tableName).append(".").append(column).append(" IS NULL ")
                .append(")")
        }
        whereAdded = true
        return this
    }

    /**
     * Returns the text built so far; other builders copy this text when they embed this one as a
     * sub-query.
     */
    override fun toString(): String {
        return query.toString()
    }

    /**
     * Collects conditions that are rendered later as one parenthesized block. orMode picks the
     * list that the add methods fill: the OR list in OR mode, the AND list otherwise. appendTo
     * writes the AND list, the OR list, both IN lists and the sub-groups, in that order.
     */
    class ConditionGroup(val orMode: Boolean) {
        val andConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, String?>>>()
        val orConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, String?>>>()
        val andInConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, Iterable<*>?>>>()
        val orInConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, Iterable<*>?>>>()
        val subGroups = mutableListOf<ConditionGroup>()

        /**
         * Chosen once from orMode, so every add method except addLikeAny writes to this same list.
         */
        private val conditions = if (orMode) orConditions else andConditions
        /**
         * The matching choice for IN conditions, exposed as a property; none of this class's own
         * methods add IN conditions.
         */
        val inConditionTarget = if (orMode) orInConditions else andInConditions

        fun addLong(tableName: String, column: String, value: Long?): ConditionGroup {
            addRaw(tableName, column, ComparisonOperator.EQUAL, value?.toString())
            return this
        }

        fun addBoolean(tableName: String, column: String, value: Boolean?): ConditionGroup {
            // true and false become 1 and 0 compared with =; null becomes IS NULL when the group
            // is rendered.
            addLong(tableName, column, if (value == null) null else if (value) 1L else 0L)
            return this
        }

        fun addStringCondition(
            tableName: String,
            column: String,
            operator: ComparisonOperator,
            value: String
        ): ConditionGroup {
            // LIKE values are wrapped in % as well as quoted, so ab becomes '%ab%'; every other
            // operator gets plain quoting.
            addRaw(tableName, column, operator, if (operator == ComparisonOperator.LIKE) SqlHelper.like(value) else SqlHelper.quote(value))
            return this
        }

        fun whereFloat(
            tableName: String,
            column: String,
            operator: ComparisonOperator,
            value: Float?
        ): ConditionGroup {
            addRaw(tableName, column, operator, value?.toString())
            return this
        }

        fun addRaw(
            tableName: String,
            column: String,
            operator: ComparisonOperator,
            valueStr: String?
        ): ConditionGroup {
            addToList(conditions, tableName, column, operator, valueStr)
            return this
        }

        /**
         * Stores the qualified column together with the ready value; a null value is kept and
         * becomes IS NULL in appendTo.
         */
        private fun addToList(
            list: MutableList<Pair2<ComparisonOperator, Pair2<String, String?>>>,
            tableName: String,
            column: String,
            operator: ComparisonOperator,
            valueStr: String?
        ): ConditionGroup {
            val col = buildString(16) {
                append(tableName).append(".").append(column)
            }
            list.add(Pair2(operator, Pair2(col, valueStr)))
            return this
        }

        fun addLike(tableName: String, column: String, value: String): ConditionGroup {
            addRaw(tableName, column, ComparisonOperator.LIKE, SqlHelper.like(value))
            return this
        }

        // one AND-ed LIKE condition per space-separated word, trailing empty parts dropped
        fun addLikeAny(tableName: String, column: String, partial: String): ConditionGroup {
            // Example: "a b " splits into [a, b, ""], the last non-empty index is 1, and a and b
            // each get a LIKE. These terms always go to the AND list, whatever orMode is. Empty
            // parts between words, as from a double space, are kept, and an empty or all-space
            // input adds nothing.
            val parts = partial.split(" ")
            val idx = parts.indexOfLast { it.isNotEmpty() }
            val remaining = if (idx == -1) emptyList() else parts.subList(0, idx + 1)
            remaining.forEach { addToList(andConditions, tableName, column, ComparisonOperator.LIKE, SqlHelper.like(it)) }
            return this
        }

        /**
         * Writes the group and returns the new whereAdded value; an empty group writes nothing and
         * returns the flag it was given. The orMode parameter only picks how the group joins
         * earlier text, OR ( or AND (, and is separate from the group's own orMode.
         */
        fun appendTo(output: StringBuilder, whereAdded: Boolean, orMode: Boolean): Boolean {
            if (andConditions.isEmpty() && orConditions.isEmpty() && andInConditions.isEmpty() &&
                orInConditions.isEmpty() && subGroups.isEmpty()) return whereAdded

            // An extra parenthesis opens when sub-groups exist, so the group's own terms close
            // before the sub-groups are added with OR.
            output.append(if (whereAdded) (if (orMode) " OR (" else " AND (") else " WHERE (")
                .append(if (subGroups.isNotEmpty()) "(" else "")

            val and = andConditions.iterator()
            while (and.hasNext()) {
                val a = and.next()
                if (a.second.second == null) output.append(a.second.first).append(" IS NULL ")
                else output.append(a.second.first).append(a.first).append(a.second.second)
                if (and.hasNext()) output.append(" AND ")
            }
            // Plain AND conditions come first, then the OR list. The two are joined by AND, with
            // the OR list in parentheses, so the result reads a AND b AND (c OR d).
            if (andConditions.isNotEmpty() && orConditions.isNotEmpty()) output.append(" AND (")
            val or = orConditions.iterator()
            while (or.hasNext()) {
                val oc = or.next()
                if (oc.second.second == null) output.append(oc.second.first).append(" IS NULL ")
                else output.append(oc.second.first).append(oc.first).append(oc.second.second)
                if (or.hasNext()) output.append(" OR ")
            }
            if (andConditions.isNotEmpty() && orConditions.isNotEmpty()) output.append(")")
            // With AND terms and one IN term the result is t.a=1 AND t.b IN(2,3); when the OR list
            // is non-empty the IN terms join with OR instead.
            if ((andConditions.isNotEmpty() || orConditions.isNotEmpty()) && andInConditions.isNotEmpty())
                output.append(if (orConditions.isEmpty()) " AND " else " OR ")
            val aIn = andInConditions.iterator()
            while (aIn.hasNext()) {
                val ai = aIn.next()
                // A null Iterable gives IS NULL; otherwise appendValues formats the list inside
                // IN( ).
                if (ai.second.second == null) output.append(ai.second.first).append(" IS NULL ")
                else output.append(ai.second.first).append(" IN(").also { SqlHelper.appendValues(it, ai.second.second!!) }.append(")")
                if (aIn.hasNext()) output.append(" AND ")
            }
            // The OR-IN terms join with OR when the OR list is non-empty and with AND otherwise,
            // and with OR among themselves.
            if ((andConditions.isNotEmpty() || orConditions.isNotEmpty() || andInConditions.isNotEmpty()) && orInConditions.isNotEmpty())
                output.append(if (orConditions.isNotEmpty()) " OR " else " AND ")
            val oIn = orInConditions.iterator()
            while (oIn.hasNext()) {
                val oi = oIn.next()
                if (oi.second.second == null) output.append(oi.second.first).append(" IS NULL ")
                else output.append(oi.second.first).append(" IN(").also { SqlHelper.appendValues(it, oi.second.second!!) }.append(")")
                if (oIn.hasNext()) output.append(" OR ")
            }
            // Example: an AND term t.a=1 and one sub-group holding t.b=2 render as WHERE ((t.a=1)
            // OR (t.b=2)).
            if (subGroups.isNotEmpty()) {
                output.append(")")
                // sub-groups sit inside this group's parentheses, so they always join with OR
                for (sub in subGroups) sub.appendTo(output, true, true)
            }
            output.append(")")
            // Returns true whether or not a WHERE existed before, since one does now.
            return true
        }
    }

    /**
     * Describes one joined table and its ON clause. The key equality is built from joinColumn and
     * onColumn, and further terms gather in the lists until addJoin renders them. Only
     * andConditions and inConditions have adder methods here; the other lists and matchCondition
     * are filled through their public properties.
     */
    class JoinCondition(
        val tableName: String,
        val alias: String?,
        val joinColumn: String,
        joinToTable: String,
        joinToColumn: String
    ) {
        /**
         * Already qualified as table.column and never quoted, so the right side of the key
         * equality is a column reference.
         */
        val onColumn: String = buildString(16) {
            append(joinToTable).append(".").append(joinToColumn)
        }
        var matchCondition: Pair2<String, String?>? = null
        val orConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, String?>>>()
        val andConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, String?>>>()
        val andOrConditions = mutableListOf<Pair2<ComparisonOperator, Pair2<String, String?>>>()
        val inConditions = mutableListOf<Pair2<String, String>>()
        val groupConditions = mutableListOf<ConditionGroup>()
        val orGroups = mutableListOf<ConditionGroup>()

        /**
         * Without an alias, addJoin qualifies the join column with tableName.
         */
        constructor(
            tableName: String,
            joinColumn: String,
            joinToTable: String,
            joinToColumn: String
        ) : this(tableName, null, joinColumn, joinToTable, joinToColumn)

        fun whereEquals(tableName: String, column: String, value: Long?): JoinCondition {
            addCondition(tableName, column, ComparisonOperator.EQUAL, value?.toString())
            return this
        }

        fun whereEqualsString(tableName: String, column: String, value: String): JoinCondition {
            addCondition(tableName, column, ComparisonOperator.EQUAL, SqlHelper.quote(value))
            return this
        }

        fun whereEqualsColumn(
            tableName: String,
            column: String,
            secondTable: String,
            secondColumn: String
        ): JoinCondition {
            val secondArg = buildString(16) {
                append(secondTable).append(".").append(secondColumn)
            }
            addCondition(tableName, column, ComparisonOperator.EQUAL, secondArg)
            return this
        }

        fun whereBoolean(tableName: String, column: String, value: Boolean): JoinCondition {
            // Passes 1 or 0, so the term reads t.c=1 or t.c=0.
            whereEquals(tableName, column, if (value) 1 else 0)
            return this
        }

        /**
         * Renders the list with its parentheses ahead of time: [1, "x"] gives (1,'x'), which
         * addJoin writes as AND t.c IN (1,'x').
         */
        fun addIn(tableName: String, column: String, values: Iterable<*>): JoinCondition {
            val valueStr = buildString(40) {
                append("(")
                SqlHelper.appendValues(this, values)
                append(")")
            }
            val col = buildString(16) {
                append(tableName).append(".").append(column)
            }
            inConditions.add(Pair2(col, valueStr))
            return this
        }

        /** [addIn] with one `?` placeholder per value, for [count] values bound as arguments. */
        fun addInArgs(tableName: String, column: String, count: Int): JoinCondition {
            // A count of 2 gives (?,?), using joinToString's prefix and postfix for the
            // parentheses.
            inConditions.add(Pair2("$tableName.$column", List(count) { "?" }.joinToString(",", "(", ")")))
            return this
        }

        /**
         * Only LIKE gets extra processing: its value is wrapped in % and quoted here, so callers
         * pass raw text for LIKE but finished SQL text for every other operator. A null value
         * becomes IS NULL in addJoin.
         */
        fun addCondition(
            tableName: String,
            column: String,
            operator: ComparisonOperator,
            valueStr: String?
        ): JoinCondition {
            val processedValue = if (operator == ComparisonOperator.LIKE) SqlHelper.like(valueStr) else valueStr
            andConditions.add(
                Pair2(operator, Pair2(buildString(16) {
                    append(tableName).append(".").append(column)
                }, processedValue))
            )
            return this
        }
    }

    /**
     * Stateless helpers used by the builder and its nested classes; equalsLong, equalsString,
     * inClause and joinAnd return standalone fragments that no builder's flags track.
     */
    companion object SqlHelper {
        /**
         * wrapParens turns a non-null comparison into (t.c=v OR t.c IS NULL ); a null value always
         * gives t.c IS NULL without parentheses.
         */
        fun appendCondition(
            builder: StringBuilder,
            tableName: String,
            column: String,
            operator: QueryBuilder.ComparisonOperator,
            valueStr: String?,
            wrapParens: Boolean
        ) {
            if (valueStr == null) {
                builder.append(tableName).append(".").append(column).append(" IS NULL")
            } else {
                if (wrapParens) builder.append("(")
                builder.append(tableName).append(".").append(column)
                    .append(operator.operator).append(valueStr)
                if (wrapParens) {
                    builder.append(" OR ").append(tableName).append(".")
                        .append(column).append(" IS NULL ").append(")")
                }
            }
        }

        /**
         * Null elements are skipped, and commas are written only between non-null values:
         * [1, 2, null] yields "1,2". Numbers go in bare and everything else is quoted through its
         * toString.
         */
        fun appendValues(output: StringBuilder, values: Iterable<*>): StringBuilder {
            val it = values.iterator()
            var first = true
            while (it.hasNext()) {
                val v = it.next()
                if (v != null) {
                    if (!first) output.append(",")
                    if (v is Number) output.append(v.toString()) else output.append(quote(v.toString()))
                    first = false
                }
            }
            return output
        }

        /**
         * Wraps the text in single quotes and doubles any embedded quote, so it's becomes 'it''s';
         * a null input returns null.
         */
        fun quote(str: String?): String? {
            if (str == null) return null
            val sb = StringBuilder(str.length + 4).append('\'')
            // When the text has no quote, the per-character loop is skipped and the text is copied
            // whole.
            if (str.indexOf('\'') != -1) {
                for (c in str) {
                    if (c == '\'') sb.append('\'')
                    sb.append(c)
                }
            } else {
                sb.append(str)
            }
            return sb.append('\'').toString()
        }

        /**
         * Adds % on both sides before quoting, so ab becomes '%ab%'; any % or _ inside str keeps
         * its LIKE wildcard meaning.
         */
        fun like(str: String?): String? {
            return if (str == null) null else quote("%$str%")
        }

        /**
         * Returns t.c=5, or t.c IS NULL for null, with no WHERE or AND in front.
         */
        fun equalsLong(table: String, column: String, value: Long?): String {
            val builder = StringBuilder(20)
            appendCondition(builder, table, column, ComparisonOperator.EQUAL, value?.toString(), false)
            return builder.toString()
        }

        fun equalsString(table: String, column: String, value: String?): String {
            val builder = StringBuilder(20)
            appendCondition(builder, table, column, ComparisonOperator.EQUAL, quote(value), false)
            return builder.toString()
        }

        /**
         * Sized at three characters per value; the buffer grows if the values are longer.
         */
        fun inClause(table: String, column: String, values: Collection<*>): String {
            return StringBuilder(values.size * 3).append(table).append(".").append(column).append(" IN(")
                .also { appendValues(it, values); it.append(")") }
                .toString()
        }

        /**
         * Joins the fragments with AND and adds no parentheses; a single fragment comes back
         * unchanged, and no fragments give an empty string.
         */
        fun joinAnd(vararg conditions: String): String {
            val sb = StringBuilder(conditions.size * 30)
            var first = true
            for (cond in conditions) {
                if (!first) sb.append(" AND ")
                sb.append(cond)
                first = false
            }
            return sb.toString()
        }
    }

    /**
     * The symbols carry no surrounding spaces except LIKE, which has its own, giving t.a=1 but t.a
     * LIKE '%x%'.
     */
    enum class ComparisonOperator(internal val operator: String) {
        EQUAL("="),
        NOTEQUAL("!="),
        LESS("<"),
        LESS_OR_EQUAL("<="),
        LIKE(" LIKE "),
        MORE(">"),
        MORE_OR_EQUAL(">=");

        /**
         * Returning the symbol lets having append the enum directly.
         */
        override fun toString(): String = operator
    }

    /**
     * orderBy turns these into ASC or DESC text.
     */
    enum class SortOrder {
        ASC, DESC
    }
}
