/*
 * Holds one row of a linear solver as a sparse map from variable id to float coefficient. Entries
 * live in three parallel arrays joined into a singly linked list through nextIndex, starting at
 * head and kept in ascending id order, so lookups and positional access walk the list. Each insert
 * or removal also updates the variable's usageCount and its addToRow or removeFromRow link to the
 * owning row. Slots freed by removals are marked with id -1 for reuse, and the arrays double when
 * no slot is found, with tail and full tracking where the next slot comes from.
 */
package app.solver;

public final class VariableRow implements Row.RowVariables {
    private final Row owner;
    protected final VariablePool pool;
    /**
     * Number of live entries, which also caps every walk at size steps.
     */
    int size = 0;

    private int capacity = 8; 
    /**
     * Slot-indexed: slot i holds an id, its coefficient in values and the next slot in nextIndex,
     * where -1 ends the list.
     */
    private int[] variableIds = new int[capacity];
    private int[] nextIndex = new int[capacity];
    private float[] values = new float[capacity];


    /**
     * First slot of the list, or -1 when the row is empty.
     */
    private int head = -1;
    /**
     * While the arrays still have unused room, this is the highest slot handed out; once full is
     * set, it instead points at the most recently freed slot, which the next insert tries first.
     */
    private int tail = -1;
    private boolean full = false;

    VariableRow(Row owner, VariablePool pool) {
        this.owner = owner;
        this.pool = pool;
    }

    /**
     * Substitutes row's definition for row.variable: the coefficient c of that variable here is
     * taken out, then each term of row is added scaled by c. For 3x + 2y and a row for y holding
     * 4z - w, c is 2 and the result is 3x + 8z - 2w; if the variable is absent, c is 0 and every
     * scaled term is skipped by addVariable.
     */
    @Override
    public final float addRow(Row row, boolean removeFromDefinition) {
        float value = getVariableValue(row.variable);
        removeVariable(row.variable, removeFromDefinition);
        RowVariables rvs = row.variables;
        final int size = rvs.getSize();
        for (int i = 0; i < size; i++) {
            SolverVariable v = rvs.getVariableAt(i);
            addVariable(v, rvs.getVariableValue(v) * value, removeFromDefinition);
        }
        return value;
    }

    @Override
    public final int getSize() {
        return size;
    }

    /**
     * Walks from head, so index is a position in id order, not a slot, and an out-of-range index
     * gives null.
     */
    @Override
    public final SolverVariable getVariableAt(int index) {
        int current = head;
        int position = 0;
        while (current != -1 && position < size) {
            if (position == index) {
                return pool.variables[variableIds[current]];
            }
            current = nextIndex[current];
            position++;
        }
        return null;
    }

    /**
     * Detaches every listed variable from the owner row, then marks the list empty; the arrays are
     * not rewritten, and the next insert starts again at slot 0.
     */
    @Override
    public final void clear() {
        int current = head;
        int position = 0;
        while (current != -1 && position < size) {
            SolverVariable variable = pool.variables[variableIds[current]];
            if (variable != null) {
                variable.removeFromRow(owner);
            }
            current = nextIndex[current];
            position++;
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    /**
     * Negates each coefficient in place, leaving order and slots unchanged.
     */
    @Override
    public final void invert() {
        int current = head;
        int position = 0;
        while (current != -1 && position < size) {
            float oldValue = values[current];
            values[current] = oldValue * -1;
            current = nextIndex[current];
            position++;
        }
    }

    @Override
    public final float getValueAt(int index) {
        int current = head;
        int position = 0;
        while (current != -1 && position < size) {
            if (position == index) {
                return values[current];
            }
            current = nextIndex[current];
            position++;
        }
        return 0;
    }

    /**
     * Matches on id alone, walking at most size entries.
     */
    @Override
    public final boolean hasVariable(SolverVariable variable) {
        int current = head;
        if (current == -1) {
            return false;
        }
        int counter = 0;
        while (current != -1 && counter < size) {
            if (variableIds[current] == variable.id) {
                return true;
            }
            current = nextIndex[current];
            counter++;
        }
        return false;
    }

    @Override
    public final String toString() {
        String result = "";
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            result += " -> " + values[current] + " : " + pool.variables[variableIds[current]];
            current = nextIndex[current];
            counter++;
        }
        return result;
    }

    @Override
    public final float getVariableValue(SolverVariable variable) {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            if (variableIds[current] == variable.id) {
                return values[current];
            }
            current = nextIndex[current];
            counter++;
        }
        return 0;
    }

    /**
     * Sets a coefficient outright, unlike addVariable, which sums; an exact 0 removes the entry,
     * and an id already present just has its value overwritten without touching usageCount.
     */
    @Override
    public final void putVariable(SolverVariable variable, float value) {
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        int current = head;
        // An empty list always restarts at slot 0.
        if (current == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndex[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int counter = 0;
        int current2 = -1;
        while (current != -1 && counter < size) {
            if (variableIds[current] == variable.id) {
                values[current] = value;
                return;
            }
            // With ids in ascending order, current2 ends on the last entry whose id is below the
            // new one, where the new entry is linked in: for ids 2, 5, 9, a new 7 lands between 5
            // and 9, while a new 1 leaves current2 at -1 and becomes head.
            if (variableIds[current] < variable.id) {
                current2 = current;
            }
            current = nextIndex[current];
            counter++;
        }

        // Takes the slot after tail while room remains; when full, it takes the freed slot at tail
        // if that slot is still free, and otherwise uses the array length as a marker that
        // triggers the scan below.
        int targetIndex = tail + 1;
        if (full) {
            if (variableIds[tail] != -1) {
                targetIndex = variableIds.length;
            } else {
                targetIndex = tail;
            }
        }

        // Looks for a freed slot whenever fewer entries are held than the arrays have slots.
        if (targetIndex >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    targetIndex = i;
                    break;
                }
            }
        }

        // With no free slot, capacity doubles, e.g. from 8 to 16, and the entry takes slot 8, the
        // first past the old length, with tail set to 7 so the increment below lands on 8.
        if (targetIndex >= variableIds.length) {
            targetIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = targetIndex - 1;
            values = java.util.Arrays.copyOf(values, capacity);
            variableIds = java.util.Arrays.copyOf(variableIds, capacity);
            nextIndex = java.util.Arrays.copyOf(nextIndex, capacity);
        }
        variableIds[targetIndex] = variable.id;
        values[targetIndex] = value;
        if (current2 != -1) {
            nextIndex[targetIndex] = nextIndex[current2];
            nextIndex[current2] = targetIndex;
        } else {
            nextIndex[targetIndex] = head;
            head = targetIndex;
        }
        variable.usageCount++;
        variable.addToRow(owner);
        size++;
        if (!full) {
            tail++;
        }
        // full also turns on once size reaches the array length, so later inserts look for freed
        // slots before growing.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Unlinks the entry and returns its coefficient, or 0 when the variable is not in the row; the
     * owner link is dropped only when removeFromRow is true, but usageCount drops in every case.
     */
    @Override
    public final float removeVariable(SolverVariable variable, boolean removeFromRow) {
        int current = head;
        if(current == -1) {
            return 0;
        }
        int counter = 0;
        int current2 = -1;
        while(current != -1 && counter < size) {
            if (variableIds[current] == variable.id) {
                if (current == head) {
                    head = nextIndex[current];
                } else {
                    nextIndex[current2] = nextIndex[current];
                }
                if (removeFromRow) {
                    variable.removeFromRow(owner);
                }
                variable.usageCount--;
                size--;
                variableIds[current] = -1;
                // When full, the freed slot is remembered in tail so the next insert reuses it
                // first.
                if (full) {
                    tail = current;
                }
                return values[current];
            }
            current2 = current;
            current = nextIndex[current];
            counter++;
        }
        return 0;
    }

    /**
     * Adds value to an existing coefficient, or inserts a new entry by the same ordering and slot
     * rules as putVariable.
     */
    @Override
    public final void addVariable(SolverVariable variable, float value, boolean removeFromRow) {
        // Increments less than 0.001 in size are ignored outright.
        if (value > -0.001F && value < 0.001F) {
            return;
        }
        int current = head;
        if (current == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndex[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int counter = 0;
        int current2 = -1;
        while (current != -1 && counter < size) {
            if (variableIds[current] == variable.id) {
                float v = values[current] + value;
                // A sum within 0.001 of zero is snapped to 0 and the entry is unlinked; e.g. 0.5
                // plus -0.4995 gives 0.0005, so the variable leaves the row.
                if (v > -0.001F && v < 0.001F) {
                    v = 0;
                }
                values[current] = v;
                if (v == 0) {
                    if (current == head) {
                        head = nextIndex[current];
                    } else {
                        nextIndex[current2] = nextIndex[current];
                    }
                    if (removeFromRow) {
                        variable.removeFromRow(owner);
                    }
                    if (full) {
                        tail = current;
                    }
                    variable.usageCount--;
                    size--;
                }
                return;
            }
            if (variableIds[current] < variable.id) {
                current2 = current;
            }
            current = nextIndex[current];
            counter++;
        }

        int targetIndex = tail + 1;
        if (full) {
            if (variableIds[tail] != -1) {
                targetIndex = variableIds.length;
            } else {
                targetIndex = tail;
            }
        }

        if (targetIndex >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    targetIndex = i;
                    break;
                }
            }
        }

        if (targetIndex >= variableIds.length) {
            targetIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = targetIndex - 1;
            values = java.util.Arrays.copyOf(values, capacity);
            variableIds = java.util.Arrays.copyOf(variableIds, capacity);
            nextIndex = java.util.Arrays.copyOf(nextIndex, capacity);
        }
        variableIds[targetIndex] = variable.id;
        values[targetIndex] = value;
        if (current2 != -1) {
            nextIndex[targetIndex] = nextIndex[current2];
            nextIndex[current2] = targetIndex;
        } else {
            nextIndex[targetIndex] = head;
            head = targetIndex;
        }
        variable.usageCount++;
        variable.addToRow(owner);
        size++;
        if (!full) {
            tail++;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Divides each coefficient in place; float division by 0 gives infinities or NaN rather than
     * an exception.
     */
    @Override
    public final void divide(float value) {
        int current = head;
        int counter = 0;
        while (current != -1 && counter < size) {
            values[current] = values[current] / value;
            current = nextIndex[current];
            counter++;
        }
    }
}
