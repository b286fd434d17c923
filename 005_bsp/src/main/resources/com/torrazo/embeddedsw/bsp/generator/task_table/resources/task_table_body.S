/*
 * Task table of a Nios II DPX CPU: _TASK_MEMORY_SIZE_ bytes of task memory,
 * one word per task. Each word holds the address the task starts at; every
 * task starts at the exception address _EXCEPTION_ADDRESS_ until the
 * application installs its own entry. The add_task lines below fill the
 * table, one per task.
 */

	.macro add_task index
	.word _EXCEPTION_ADDRESS_
	.endm

	.section _TASK_MEMORY_SECTION_, "a"
	.align 2
	.global alt_task_table
	.type alt_task_table, @object
	.size alt_task_table, _TASK_MEMORY_SIZE_
alt_task_table:
