#!/bin/sh
# Placeholder program: the word processor of the application.
exec "$(dirname "$0")/app.sh" writer "$@"
