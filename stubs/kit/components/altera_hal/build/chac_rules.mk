# Stand-in for the kit's C2H build rules, included by an app Makefile made with --c2h: no rules.
